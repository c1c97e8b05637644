/*
 * Deserializes a JSON body into BaseResult<ResultSyncShops?>, reading dates as yyyy-MM-dd
 * HH:mm:ss, with a new Gson per call.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

object SyncShopListParser : (String) -> BaseResult<ResultSyncShops?> {
    override fun invoke(it: String): BaseResult<ResultSyncShops?> {
        val resultType = SyncShopListParserType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultSyncShops?>>(it, resultType)
    }
}
