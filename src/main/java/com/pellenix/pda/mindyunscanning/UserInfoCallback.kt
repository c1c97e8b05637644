/*
 * Turns a JSON response string into a BaseResult<ResultUserInfo?> and passes it directly to the
 * success lambda given at construction.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

class UserInfoCallback(val success: (result: BaseResult<*>) -> Unit) : (String) -> Unit  {
    override fun invoke(it: String) {
        val resultType = UserInfoType().type
        val json = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultUserInfo?>>(it, resultType)
        success(json)
    }
}
