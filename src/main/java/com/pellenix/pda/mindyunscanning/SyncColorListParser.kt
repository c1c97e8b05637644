/*
 * Deserializes a JSON body into BaseResult<ResultSyncColors?>, reading dates as yyyy-MM-dd
 * HH:mm:ss; a new Gson is built per call.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

object SyncColorListParser : (String) -> BaseResult<ResultSyncColors?> {
    override fun invoke(it: String): BaseResult<ResultSyncColors?> {
        val resultType = SyncColorListParserType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultSyncColors?>>(it, resultType)
    }
}
