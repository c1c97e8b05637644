package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<List<Property1>> as a runtime Type so Gson can build the nested generic list
 * despite erasure.
 */
class GoodsPropertyResultType : TypeToken<BaseResult<List<Property1>>>()
