/*
 * Adapts the update library's HttpManager to the app's own networking. Both check calls ignore the
 * url and post the params to PDA_CheckUpdateApp through doPost, passing the reply or the error
 * message to the library callback. download fetches the url with OkHttpUtils and forwards start,
 * progress, failure and the finished file to the library's FileCallback.
 */
package com.pellenix.pda.mindyunscanning.AppUpdater

import com.pellenix.pda.mindyunscanning.doPost
import com.vector.update_app.HttpManager
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import java.io.File
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

class MdyUpdateAppHttpUtil : HttpManager {

    /**
     * Despite its name, this also posts, so GET and POST checks behave identically.
     */
    override fun asyncGet(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        //不使用url，统一调用PDA_CheckUpdateApp接口
        doPost("PDA_CheckUpdateApp",
            params,
            { callBack.onResponse(it) },
            { callBack.onError(it.message) }
        )
    }
    override fun asyncPost(url: String, params: Map<String, String>, callBack: HttpManager.Callback) {
        doPost("PDA_CheckUpdateApp",
            params,
            { callBack.onResponse(it) },
            { callBack.onError(it.message) }
        )
    }

    override fun download(
        url: String,
        path: String,
        fileName: String,
        callback: HttpManager.FileCallback
    ) {
        // FileCallBack saves the response body under path with the name fileName.
        OkHttpUtils.get().url(url).build().execute(object : FileCallBack(path, fileName) {
            override fun inProgress(progress: Float, total: Long, id: Int) {
                callback.onProgress(progress, total)
            }

            override fun onError(call: Call, response: Response, e: Exception, id: Int) {
                callback.onError(validateError(e, response));
            }

            override fun onResponse(response: File, id: Int) {
                callback.onResponse(response)
            }

            override fun onBefore(request: Request?, id: Int) {
                // The base handling runs first, then the library is told the download has started.
                super.onBefore(request, id)
                callback.onBefore()
            }

        })
    }
}
