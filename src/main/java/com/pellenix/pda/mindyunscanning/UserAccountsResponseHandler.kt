/*
 * Parses the JSON as BaseResult<ResultUserAccount> using the year-month-day hour:minute:second
 * date pattern and hands the result to the success callback. Malformed JSON throws first.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.GsonBuilder

class UserAccountsResponseHandler(val success : (BaseResult<*>)->(Unit)) : (String) -> Unit
{
    override fun invoke(it: String)
    {
        val type = UserAccountsResultType().type
        val resultObj = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<ResultUserAccount>>(it, type)
        success(resultObj)
    }
}
