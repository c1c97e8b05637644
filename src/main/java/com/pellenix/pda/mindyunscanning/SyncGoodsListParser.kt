/*
 * Deserializes a JSON body into BaseResult<ResultSyncGoodses?>, reading dates as yyyy-MM-dd
 * HH:mm:ss; a new Gson is built per call.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

object SyncGoodsListParser : (String) -> BaseResult<ResultSyncGoodses?> {
    override fun invoke(it: String): BaseResult<ResultSyncGoodses?> {
        val resultType = SyncGoodsListParserType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultSyncGoodses?>>(it, resultType)
    }
}
