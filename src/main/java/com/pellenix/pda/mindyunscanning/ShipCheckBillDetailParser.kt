/*
 * Parses a JSON response into BaseResult<Bill_ShipCheck> with a new Gson on each call. Date fields
 * are read with the year-month-day hour:minute:second pattern, so other date formats fail to
 * parse.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck

object ShipCheckBillDetailParser : (String) -> BaseResult<Bill_ShipCheck>{
    override fun invoke(it: String): BaseResult<Bill_ShipCheck> {
        val type = ShipCheckBillDetailResultType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(it, type)
    }
}
