/*
 * Stand-in for okhttputils' file callback (com.zhy.http.okhttp.callback), which is not served by
 * Maven Central: what RequestCall tells about a download into destFileDir/destFileName.
 */
package com.zhy.http.okhttp.callback

import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import java.io.File

abstract class FileCallBack(val destFileDir: String, val destFileName: String) {
    open fun onBefore(request: Request?, id: Int) {}

    abstract fun inProgress(progress: Float, total: Long, id: Int)

    abstract fun onError(call: Call, response: Response, e: Exception, id: Int)

    abstract fun onResponse(response: File, id: Int)

    //下载失败的说明
    fun validateError(e: Exception, response: Response): String =
        if (response.code() > 0) "下载失败：HTTP ${response.code()}" else "下载失败：${e.message}"
}
