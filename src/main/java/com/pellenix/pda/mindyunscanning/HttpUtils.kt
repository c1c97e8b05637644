package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.result.Result
import com.google.gson.Gson

/**
 * POSTs the parameters as a JSON object to <server url>/<method>, with the access token in a
 * header; the server url is a setting whose default is the string resource server_url.
 */
private fun postRequest(method: String, params: Map<String, Any?>?): Request {
    val serverUrl by Preference("ServerUrl", PelleNixApp.instance().getString(R.string.server_url))
    return Fuel.post(serverUrl.trimEnd('/') + "/" + method)
        .header("Content-Type", "application/json; charset=utf-8")
        .header("AccessToken", PelleNixGlobal.instance().accessToken)
        .body(Gson().toJsonAny(params ?: mapOf<String, Any?>()))
}

//异步请求，回调在主线程执行
fun doPost(method: String, params: Map<String, Any?>?, success: (String) -> Unit, failure: (FuelError) -> Unit) {
    postRequest(method, params).responseString { _, _, result -> result.fold(success, failure) }
}

//同步请求，在工作线程中调用
fun doPostSync(method: String, params: Map<String, Any?>?): Result<String, FuelError> =
    postRequest(method, params).responseString().third
