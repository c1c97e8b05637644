package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<ResultDownShipCheckSub> as a runtime Type so Gson can deserialize the generic
 * wrapper despite erasure.
 */
class DownShipCheckSubResultType : TypeToken<BaseResult<ResultDownShipCheckSub>>()
