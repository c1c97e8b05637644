package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

/**
 * Parses a JSON response into BaseResult<ResultDownStorageCheckBakSub> with a new Gson on each
 * call. Date fields are read with the year-month-day hour:minute:second pattern.
 */
object DownStockCheckBakSubParser : (String) -> BaseResult<ResultDownStorageCheckBakSub>{
    override fun invoke(it: String): BaseResult<ResultDownStorageCheckBakSub> {
        val type = DownStockCheckBakSubResultType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(it, type)
    }
}
