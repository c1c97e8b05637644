/*
 * Parses a paged ship-check list response into BaseResult<PagingShipCheckList?>, clears the global
 * access token when the status is 401, and then hands the parsed result to the success lambda.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class ShipCheckBillListCallback(val success: (result: BaseResult<*>) -> Unit) : (String) -> Unit  {
    override fun invoke(it: String) {
        // Built as an inline anonymous TypeToken rather than a named Type class.
        val resultType = object : TypeToken<BaseResult<PagingShipCheckList?>>() {}.type
        val json = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<PagingShipCheckList?>>(it, resultType)
        // Unauthorized: the stored access token is no longer valid
        if (json.status == 401) {
            PelleNixGlobal.instance().clearAccessToken()
        }
        success(json)
    }
}
