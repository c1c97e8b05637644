/*
 * Uploads the current bill's unuploaded, nonzero check rows in batches of up to 100 and flags each
 * accepted batch as uploaded in Realm. After the last batch it marks the bill's stage record
 * complete and finishes the activity. UI work goes through runOnUiThread.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.app.ProgressDialog
import android.util.Log

import com.github.kittinunf.result.Result
import com.pellenix.pda.mindyunscanning.APIService
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub
import com.pellenix.pda.mindyunscanning.model.getBillShipCheck
import com.pellenix.pda.mindyunscanning.showToast

import io.realm.Realm
import io.realm.RealmResults

/**
 * 核對明細上傳任務
 *
 */
class SaveBillTask(private val activity: ShipCheckActivity, private val dlg: ProgressDialog) : () -> Unit {
    override fun invoke() {
        // Set on a server rejection or transport failure. It stops the bill from being completed
        // and leaves the activity open for a retry.
        var defError: Boolean = false
        val dbRealm = Realm.getDefaultInstance()
        val subItemAlignList: RealmResults<Bill_ShipCheck_Sub>
        // Picks at most 100 unuploaded, nonzero rows of the current bill; any rows beyond those
        // go in the next batch.
        subItemAlignList = dbRealm.where(Bill_ShipCheck_Sub::class.java)
                .equalTo("billCode", activity.currentBill.billCode)
                .equalTo("isUploaded", false)
                .notEqualTo("shipAmount", 0)
                .limit(100) // 一次上傳不超過100條明細
                .findAll()

        // Rows with autoSubID -1 also send goods, color and size codes. Other rows send only id
        // and quantity, e.g. id 57 with shipAmount 3 gives autoid 57, qty 3.
        val newAlign = subItemAlignList.map {
            if (it.autoSubID == -1)
                mapOf("autoid" to it.autoSubID,
                        "goodscode" to it.goods?.goodsCode,
                        "class1" to it.color?.colorCode,
                        "class2" to it.size?.sizeCode,
                        "qty" to it.shipAmount)
            else
                mapOf("autoid" to it.autoSubID,
                        "qty" to it.shipAmount)
        }
        activity.runOnUiThread { dlg.setMessage("正在上传数据...") }
        // The call is made even if the batch is empty.
        val upSubResp = APIService.instance().uploadShipCheckSub(activity.currentBill.billKind, activity.currentBill.billCode, newAlign)
        when (upSubResp) {
            is Result.Success -> {
                val resp = upSubResp.component1()
                println(resp!!.msg)
                // Rows are flagged only when status is 0, so a rejected batch is picked again on
                // the next attempt.
                if (resp.status == 0) {
                    dbRealm.beginTransaction()
                    subItemAlignList.iterator().forEach {
                        it.isUploaded = true
                    }
                    dbRealm.commitTransaction()
                } else {
                    defError = true
                    activity.runOnUiThread {
                        showToast(activity, resp.msg)
                    }
                }
            }
            is Result.Failure -> {
                // Only the error half is used.
                val (_, error) = upSubResp
                activity.runOnUiThread {
                    showToast(activity, "上传错误！请重试！")
                }
                defError = true
                Log.e("UploadBill", error!!.localizedMessage)
            }
        }

        // 核對明細上傳無錯誤時完成單據
        if (!defError) {
            // A full batch may leave more rows, so they are sent before the bill is completed.
            if (newAlign.size == 100) {
                // Closed before recursing because the nested call opens its own instance.
                dbRealm.close()
                return invoke()
            }
            dbRealm.beginTransaction()
            // 更新階段記錄
            dbRealm.getBillShipCheck(activity.currentBill.billCode)?.apply {
                sendComplete = true
            }
            dbRealm.commitTransaction()
            activity.setUploadStatus(true)
            activity.finish()
        }
        dbRealm.close()
        // Reached on every path, including after a recursive call returns.
        dlg.cancel()
    }

}
