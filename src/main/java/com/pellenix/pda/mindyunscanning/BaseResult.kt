/*
 * Provides a generic status/msg/result wrapper and Gson extensions that read and write JSON with
 * one fixed date pattern.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

data class BaseResult<T>(
        val status: Int = 0,
        val msg: String = "Success",
        val result: T);

/**
 * The reified T in an anonymous TypeToken keeps generic arguments such as BaseResult<List<X>>. The
 * receiver Gson is ignored and a new one is built on every call.
 */
inline fun <reified T> Gson.fromJson(json: String): T =
    GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson<T>(
        json,
        object : TypeToken<T>() {}.type
    )

fun Gson.toJsonAny(src: Any): String {
   return GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(src)
}
