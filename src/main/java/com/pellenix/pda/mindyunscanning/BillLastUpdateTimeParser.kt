package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

/**
 * Parses a JSON response into BaseResult<ResultBillLastUpdateTime> with a new Gson on each call.
 * Date fields are read with the year-month-day hour:minute:second pattern.
 */
object BillLastUpdateTimeParser : (String) -> BaseResult<ResultBillLastUpdateTime>{
    override fun invoke(it: String): BaseResult<ResultBillLastUpdateTime> {
        val type = BillLastUpdateTimeResultType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(it, type)
    }
}
