/*
 * Pulls the ship-check bill header from the server and copies lastUpdateTime, description,
 * billDate, memo and outStock, first into the stored Realm bill and then into
 * activity.currentBill. The Realm write is committed before the in-memory copy changes, so
 * currentBill is only updated after the same values are stored. A bill missing from Realm leaves
 * both copies untouched. The progress dialog dlg is cancelled on every path: in finally for status
 * 0, and on the UI thread for an error status or a failed request.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.app.ProgressDialog
import android.util.Log
import com.github.kittinunf.result.Result
import com.pellenix.pda.mindyunscanning.APIService
import com.pellenix.pda.mindyunscanning.showToast
import com.pellenix.pda.mindyunscanning.model.getBillShipCheck
import io.realm.Realm

class SyncShipCheckBillAction(val activity: ShipCheckActivity, val dlg: ProgressDialog) : () -> Unit {
    override fun invoke() {
        // The request returns its Result directly, so invoke blocks until it completes.
        val result = APIService.instance().getShipCheckBillDetail(activity.currentBill.billKind,activity.currentBill.billCode)
        when (result) {
            is Result.Success -> {
                when (result.value.status) {
                    0 -> {
                        //获取单据资料并更新Realm数据库
                        val realm = Realm.getDefaultInstance()
                        try {
                            // The transaction opens before the lookup, so the stored bill is read
                            // and changed inside it.
                            realm.beginTransaction()
                            val billData = realm.getBillShipCheck(activity.currentBill.billCode)
                            if (billData != null) {
                                billData.lastUpdateTime = result.value.result.lastUpdateTime
                                billData.description = result.value.result.description
                                billData.billDate = result.value.result.billDate
                                billData.memo = result.value.result.memo
                                //同步单据信息时需要同步状态
                                billData.outStock = result.value.result.outStock
                                realm.commitTransaction()

                                //同步最新修改的工作记录到当前资料内
                                activity.currentBill.description = result.value.result.description
                                activity.currentBill.billDate = result.value.result.billDate
                                activity.currentBill.memo = result.value.result.memo
                                //同步单据信息时需要同步状态
                                activity.currentBill.outStock = result.value.result.outStock
                                // This refreshed time is what SaveShipCheckSubAction compares with
                                // the server's time before saving.
                                activity.currentBill.lastUpdateTime = result.value.result.lastUpdateTime
                            } else {
                                // With no stored bill, the open transaction is cancelled and
                                // currentBill keeps its old values.
                                realm.cancelTransaction()
                            }
                            Log.e("getShipCheckBillDetail", "下载盘点资料同步完成")
                        } catch (e: Exception) {
                            // An exception thrown after commitTransaction finds no open
                            // transaction, so cancel is only called while one is still open.
                            if (realm.isInTransaction) {
                                realm.cancelTransaction()
                            }
                            Log.e("getShipCheckBillDetail", e.localizedMessage)
                        } finally {
                            realm.close()
                            dlg.cancel()
                        }
                    }
                    else -> {
                        activity.runOnUiThread {
                            dlg.cancel()
                            showToast(activity, "同步错误！请重试！" + result.value.msg)
                        }
                    }
                }
            }
            is Result.Failure -> {
                activity.runOnUiThread {
                    dlg.cancel()
                    showToast(activity, "同步错误！请重试！")
                }
                Log.e("getShipCheckBillDetail", result.error.localizedMessage)
            }

        }
    }
}
