/*
 * Runs the check before a ship-check bill's detail lines are saved, and either saves them or
 * explains by dialog why not. It maps the bill's kind and type to a bill code, asks the server for
 * the bill's last update time, and compares that with the local lastUpdateTime. A newer server
 * time ends the activity. Otherwise Realm counts the lines whose diffAmount is not zero: with none
 * it saves at once, and with some the user must confirm first. Every dialog is posted with
 * runOnUiThread, so invoke may run off the main thread.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.app.AlertDialog
import com.pellenix.pda.mindyunscanning.APIService
import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.ShipCheckBillKindEunm
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub
import io.realm.Realm

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain function is expected; it
 * keeps no state of its own and works only through activity.
 */
class SaveShipCheckSubAction(val activity: ShipCheckActivity) : () -> Unit {
    override fun invoke() {
        // Example: a wholesale bill with billType 0 gives "PFX" and any other billType gives
        // "PFT"; shop-in bills give "SPH" or "SPT" the same way, and every other kind gets an
        // empty code.
        val billType: String = when (activity.currentBill.billKind) {
            ShipCheckBillKindEunm.WholeSaleShipCheck -> {
                if (activity.currentBill.billType == 0) "PFX" else "PFT"
            }
            ShipCheckBillKindEunm.ShopInShipCheck -> {
                if (activity.currentBill.billType == 0) "SPH" else "SPT"
            }
            else -> {
                ""
            }
        }
        // The call returns its result directly, so invoke blocks until the lookup finishes.
        val billLastResult = APIService.instance().getBillLastUpdateTime(billType, activity.currentBill.billCode)
        billLastResult.fold(
                success = {
                    if (it.status == 0) {
                        // Both timestamps are needed for the comparison; if either is null, the
                        // else branch below refuses the upload.
                        if (it.result.lastBillUpdateTime != null && activity.currentBill.lastUpdateTime != null) {
                            // Example: a server time of 10:05 against a local 10:00 gives a
                            // positive compareTo and the multi-device warning, while equal times
                            // go on to saving. The local value is the one SyncShipCheckBillAction
                            // writes into currentBill.
                            if (it.result.lastBillUpdateTime!!.compareTo(activity.currentBill.lastUpdateTime!!) > 0) {
                                //显示重新下载单据资料的通知
                                activity.runOnUiThread {
                                    // This dialog cannot be cancelled, and its only button
                                    // finishes the activity, so nothing is saved from this screen.
                                    AlertDialog
                                            .Builder(activity)
                                            .setTitle(R.string.dialog_title_prop)
                                            .setMessage("多设备作业提示\n当前单据已被其他设备更新过\n请返回列表重新下载此单据！")
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.dialog_btn_msg_ok) { _, _ ->
                                                activity.finish()
                                            }
                                            .show()
                                }
                            } else {
                                //BillLastUpdateTime正常，可保存数据
                                val realm = Realm.getDefaultInstance()
                                //是否存在数量有差异的明细
                                if (realm.where(Bill_ShipCheck_Sub::class.java)
                                                .equalTo("billCode", activity.currentBill.billCode)
                                                .notEqualTo("diffAmount", 0)
                                                .count() == 0L) {
                                    // This is called directly on the current thread, not posted,
                                    // when every line of the bill has diffAmount 0.
                                    activity.confirmSaveShipCheckSub()
                                } else {
                                    // Both branches build the same confirm dialog and differ only
                                    // in the message resource; OK saves and Cancel does nothing.
                                    if (activity.denyLess) {
                                        activity.runOnUiThread {
                                            //信息询问框
                                            AlertDialog
                                                    .Builder(activity)
                                                    .setTitle(R.string.dialog_btn_msg_ok)
                                                    .setMessage(activity.getString(R.string.message_invoutbill_denyless_msg))
                                                    .setPositiveButton(R.string.dialog_btn_msg_ok) { _, _ ->
                                                        activity.confirmSaveShipCheckSub()
                                                    }.setNegativeButton(R.string.dialog_btn_msg_cancel) { _, _ -> }
                                                    .setCancelable(false)
                                                    .show()
                                        }
                                    } else {
                                        activity.runOnUiThread {
                                            //信息询问框
                                            AlertDialog
                                                    .Builder(activity)
                                                    .setTitle(R.string.dialog_btn_msg_ok)
                                                    .setMessage(activity.getString(R.string.message_invoutbill_allow_diffrent))
                                                    .setPositiveButton(R.string.dialog_btn_msg_ok) { _, _ ->
                                                        activity.confirmSaveShipCheckSub()
                                                    }.setNegativeButton(R.string.dialog_btn_msg_cancel) { _, _ -> }
                                                    .setCancelable(false)
                                                    .show()
                                        }
                                    }

                                }
                                // The realm serves only the count query above, so it closes here
                                // while the dialogs are still open; their buttons never touch it.
                                realm.close()
                            }
                        } else {
                            //提示本单不符合上传条件
                            activity.runOnUiThread {
                                AlertDialog.Builder(activity)
                                        .setMessage("当前单据无法判定上传条件，不允许上传！")
                                        .show()
                            }
                        }
                    } else {
                        //提示后台获取单据统计修改时间失败，是否重试
                        activity.runOnUiThread {
                            // A non-zero status puts the server's msg into the retry message, but
                            // OK only closes the dialog and no retry is started here.
                            AlertDialog.Builder(activity)
                                    .setMessage(activity.getString(R.string.message_repeat_down, it.msg))
                                    .setPositiveButton(R.string.dialog_btn_msg_ok) { _, _ -> }
                                    .show()
                        }
                    }
                },
                failure = {
                    //提示后台获取单据统计修改时间失败，是否重试
                    activity.runOnUiThread {
                        // A transport failure shows the same message with a fixed network-error
                        // text in place of the server msg.
                        AlertDialog.Builder(activity)
                                .setMessage(activity.getString(R.string.message_repeat_down, "网络连接异常！"))
                                .setPositiveButton(R.string.dialog_btn_msg_ok) { _, _ -> }
                                .show()
                    }
                }
        )
    }
}
