/*
 * Deserializes a JSON response into BaseResult<LoginToken?>, reading dates as yyyy-MM-dd HH:mm:ss,
 * and forwards the result unchanged to the success lambda.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder
import com.pellenix.pda.mindyunscanning.model.LoginToken

class LoginAccountCallback(val success: (result: BaseResult<*>) -> Unit) : (String) -> Unit  {
    override fun invoke(it: String) {
        val resultType = LoginAccountType().type
        val json = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<LoginToken?>>(it, resultType)
        success(json)
    }
}
