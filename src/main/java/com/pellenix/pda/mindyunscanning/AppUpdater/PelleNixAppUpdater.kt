/*
 * Checks the server for a newer app version and, if there is one, downloads and installs it.
 * MdyUpdateApp sends the installed versionName, parses the reply as BaseResult<AppVersion?> and
 * uses compareVersion to pick one of three outcomes: a toast with the server message, a toast
 * saying the app is current, or download. download reuses the same MdyUpdateAppHttpUtil. It shows
 * a progress dialog while the APK is saved, then hands the file to the package installer through
 * an ACTION_VIEW intent. Each path that ends ends with a toast, or, when the download succeeds,
 * with the installer.
 */
package com.pellenix.pda.mindyunscanning.AppUpdater

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.BaseResult
import com.pellenix.pda.mindyunscanning.fromJson
import com.pellenix.pda.mindyunscanning.showToast
import com.vector.update_app.HttpManager
import java.io.File

//服务器上的最新版本
private data class AppVersion(@SerializedName("version") val version: String,
                              @SerializedName("url") val url: String)

/**
 * Holds no state between calls; each MdyUpdateApp call builds its own http helper.
 */
class PelleNixAppUpdater {
    /**
     * Asks PDA_CheckUpdateApp for the newest version; a newer one than this app's is downloaded
     * into the external files folder and handed to the package installer.
     */
    fun MdyUpdateApp(activity: Activity) {
        // A null versionName falls back to a string that compareVersion reads as version 0, so any
        // positive server version counts as newer.
        val currentVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        val httpUtil = MdyUpdateAppHttpUtil()
        httpUtil.asyncPost("", mapOf("version" to currentVersion), object : HttpManager.Callback {
            override fun onResponse(result: String) {
                val resp = Gson().fromJson<BaseResult<AppVersion?>>(result)
                val newVersion = resp.result
                // Only status 0 with a result counts as success; any other status or a missing
                // result shows the server's msg.
                if (resp.status != 0 || newVersion == null) {
                    showToast(activity, resp.msg)
                } else if (compareVersion(newVersion.version, currentVersion) <= 0) {
                    showToast(activity, "当前已是最新版本")
                } else {
                    download(activity, httpUtil, newVersion)
                }
            }

            override fun onError(error: String?) {
                showToast(activity, error)
            }
        })
    }

    private fun download(activity: Activity, httpUtil: MdyUpdateAppHttpUtil, newVersion: AppVersion) {
        // The dialog is created here but shown only when the download reports onBefore.
        val dialog = ProgressDialog(activity)
        dialog.setTitle("正在下载新版本" + newVersion.version)
        // The `!!` makes this throw if the external files folder is unavailable.
        httpUtil.download(newVersion.url, activity.getExternalFilesDir(null)!!.path, "MindYunScanning.apk", object : HttpManager.FileCallback {
            override fun onBefore() {
                dialog.show()
            }

            override fun onProgress(progress: Float, total: Long) {
                // progress is read as a fraction and truncated, e.g. 0.427 shows as 42%.
                dialog.setMessage("已下载${(progress * 100).toInt()}%")
            }

            override fun onResponse(file: File) {
                dialog.dismiss()
                val install = Intent(Intent.ACTION_VIEW)
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                // NEW_TASK lets the installer start as its own task.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(install)
            }

            override fun onError(error: String) {
                // The dialog is dismissed on both outcomes, so it never stays open after the
                // download ends.
                dialog.dismiss()
                showToast(activity, error)
            }
        })
    }

    //按"."分段比较版本号，如 1.0.10 > 1.0.9
    private fun compareVersion(v1: String, v2: String): Int {
        // A segment that is not a number counts as 0.
        val a = v1.split(".").map { it.toIntOrNull() ?: 0 }
        val b = v2.split(".").map { it.toIntOrNull() ?: 0 }
        // The shorter list is padded with 0, so "1.2" equals "1.2.0"; for "1.3" against "1.2.9",
        // index 1 gives 3 against 2 and the result is positive.
        for (i in 0 until maxOf(a.size, b.size)) {
            val c = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            // Only the sign of the result is used by the caller.
            if (c != 0) return c
        }
        return 0
    }
}
