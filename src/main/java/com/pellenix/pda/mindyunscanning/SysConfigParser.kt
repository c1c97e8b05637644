package com.pellenix.pda.mindyunscanning

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Shared stateless parser; no status check here, so a 401 is left to the caller.
 */
object SysConfigParser : (String) -> BaseResult<ResultConfig?> {
    override fun invoke(it: String): BaseResult<ResultConfig?> {
        val gson = Gson()
        val resultType = SysConfigParserType().type
        // A null or empty body yields null rather than a result.
        val json = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultConfig?>>(it, resultType)
        return json
    }
}
