/*
 * Parses a paged stock-check list response into BaseResult<PagingStockCheckList?>, clears the
 * global access token on status 401, then passes the result on.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

class StockCheckListCallback(val success: (result: BaseResult<*>) -> Unit) : (String) -> Unit  {
    override fun invoke(it: String) {
        val resultType = StockCheckListType().type
        val json = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<PagingStockCheckList?>>(it, resultType)
        // Unauthorized: the stored access token is no longer valid
        if (json.status == 401) {
            PelleNixGlobal.instance().clearAccessToken()
        }
        // Reached for 401 as well, so the caller still receives the failed result.
        success(json)
    }
}
