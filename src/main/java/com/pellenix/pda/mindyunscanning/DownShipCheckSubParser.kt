package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

/**
 * Parses JSON into BaseResult<ResultDownShipCheckSub> with a new Gson on each call, reading dates
 * as year-month-day hour:minute:second.
 */
object DownShipCheckSubParser : (String) -> BaseResult<ResultDownShipCheckSub>{
    override fun invoke(it: String): BaseResult<ResultDownShipCheckSub> {
        val type = DownShipCheckSubResultType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(it, type)
    }
}
