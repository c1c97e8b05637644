/*
 * Deserializes a JSON body into BaseResult<ResultConfig?>, reading dates as yyyy-MM-dd HH:mm:ss,
 * with a new Gson per call.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

object SysConfigParser : (String) -> BaseResult<ResultConfig?> {
    override fun invoke(it: String): BaseResult<ResultConfig?> {
        val resultType = SysConfigParserType().type
        return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultConfig?>>(it, resultType)
    }
}
