/*
 * Stand-in for the UpdateAppUtils HTTP interface (com.vector.update_app.HttpManager), which is not
 * served by Maven Central: the interface only, as MdyUpdateAppHttpUtil implements it.
 */
package com.vector.update_app

import java.io.File

interface HttpManager {
    fun asyncGet(url: String, params: Map<String, String>, callBack: Callback)

    fun asyncPost(url: String, params: Map<String, String>, callBack: Callback)

    fun download(url: String, path: String, fileName: String, callback: FileCallback)

    interface Callback {
        fun onResponse(result: String)

        fun onError(error: String?)
    }

    interface FileCallback {
        fun onProgress(progress: Float, total: Long)

        fun onError(error: String)

        fun onResponse(file: File)

        fun onBefore()
    }
}
