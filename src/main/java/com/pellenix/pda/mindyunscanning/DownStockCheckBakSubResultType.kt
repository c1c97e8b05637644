package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<ResultDownStorageCheckBakSub> as a runtime Type so Gson can deserialize the
 * generic wrapper despite erasure.
 */
class DownStockCheckBakSubResultType : TypeToken<BaseResult<ResultDownStorageCheckBakSub>>()
