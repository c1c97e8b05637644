package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<ResultBillLastUpdateTime> as a runtime Type so Gson can rebuild the generic
 * wrapper despite erasure.
 */
class BillLastUpdateTimeResultType : TypeToken<BaseResult<ResultBillLastUpdateTime>>()
