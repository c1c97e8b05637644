package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

/**
 * Parses JSON into BaseResult<ResultDevReg> with a new Gson on each call, reading dates as
 * year-month-day hour:minute:second.
 */
object CheckRegDeviceParser : (String) -> BaseResult<ResultDevReg>{
    override fun invoke(it: String): BaseResult<ResultDevReg> {
        val type = CheckRegDeviceResultType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(it, type)
    }
}
