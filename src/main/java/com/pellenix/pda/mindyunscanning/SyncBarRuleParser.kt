/*
 * Deserializes a JSON body into BaseResult<ResultSyncBarRule?>, reading dates as yyyy-MM-dd
 * HH:mm:ss; a new Gson is built per call.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

object SyncBarRuleParser : (String) -> BaseResult<ResultSyncBarRule?> {
    override fun invoke(it: String): BaseResult<ResultSyncBarRule?> {
        val resultType = SyncBarRuleParserType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultSyncBarRule?>>(it, resultType)
    }
}
