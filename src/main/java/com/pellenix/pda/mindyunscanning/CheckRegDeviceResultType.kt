package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<ResultDevReg> as a runtime Type so Gson can deserialize the generic wrapper
 * despite erasure.
 */
class CheckRegDeviceResultType : TypeToken<BaseResult<ResultDevReg>>()
