package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<Boolean> as a runtime Type so Gson can deserialize the generic wrapper despite
 * erasure.
 */
class CheckTokenResultType : TypeToken<BaseResult<Boolean>>()
