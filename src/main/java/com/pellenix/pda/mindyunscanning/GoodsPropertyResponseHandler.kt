/*
 * Logs the raw JSON, then parses it as BaseResult<List<Property1>> using the year-month-day
 * hour:minute:second date pattern and passes the result to the success callback. Malformed JSON
 * makes Gson throw before the callback runs.
 */
package com.pellenix.pda.mindyunscanning

import android.util.Log

import com.google.gson.GsonBuilder

class GoodsPropertyResponseHandler(val success : (BaseResult<*>)->(Unit)) : (String) -> Unit
{
    override fun invoke(it: String)
    {
        Log.d("GetGoodsProperty1", it)
        val type = GoodsPropertyResultType().type
        val resultObj = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<BaseResult<List<Property1>>>(it, type)
        success(resultObj)
    }
}
