/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which is not served by Maven Central: a GET
 * download into a file, handed to okhttp3, with its callbacks on the main thread.
 */
package com.zhy.http.okhttp

import android.os.Handler
import android.os.Looper
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Uses one fixed default OkHttpClient, unlike okhttputils, whose client can be replaced through
 * initClient.
 */
object OkHttpUtils {
    internal val client = OkHttpClient()

    fun get() = GetBuilder()
}

/**
 * Takes only a url, unlike okhttputils' GetBuilder, which also takes params, headers, a tag and an
 * id, so every callback here gets id 0.
 */
class GetBuilder {
    private var url = ""

    fun url(url: String) = apply { this.url = url }

    fun build() = RequestCall(Request.Builder().url(url).get().build())
}

class RequestCall(private val request: Request) {
    private val main = Handler(Looper.getMainLooper())

    fun execute(callback: FileCallBack) {
        callback.onBefore(request, 0)
        OkHttpUtils.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(0).message(e.toString()).build()
                main.post { callback.onError(call, response, e, 0) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                    val body = response.body()!!
                    val total = body.contentLength()
                    val file = File(callback.destFileDir, callback.destFileName)
                    file.parentFile?.mkdirs()
                    var done = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var n = input.read(buffer)
                            while (n >= 0) {
                                output.write(buffer, 0, n)
                                done += n
                                val progress = if (total > 0) done.toFloat() / total else 0f
                                main.post { callback.inProgress(progress, total, 0) }
                                n = input.read(buffer)
                            }
                        }
                    }
                    main.post { callback.onResponse(file, 0) }
                } catch (e: Exception) {
                    main.post { callback.onError(call, response, e, 0) }
                } finally {
                    response.close()
                }
            }
        })
    }
}
