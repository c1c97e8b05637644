/*
 * Turns a JSON response string into a BaseResult<ResultIP?> and passes it straight to the success
 * lambda given at construction.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

class HelloPelleNixCallback(val success: (result: BaseResult<*>) -> Unit) : (String) -> Unit  {
    override fun invoke(it: String) {
        val resultType = HelloPelleNixType().type
        val json = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultIP?>>(it, resultType)
        success(json)
    }
}
