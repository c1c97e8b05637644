package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

/**
 * Parses JSON into BaseResult<Boolean> with a new Gson on each call, reading dates as
 * year-month-day hour:minute:second.
 */
object CheckTokenParser : (String) -> BaseResult<Boolean> {
    override fun invoke(it: String): BaseResult<Boolean> {
        val type = CheckTokenResultType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(it, type)
    }
}
