/*
 * Refreshes the stored detail lines of the current ship-check bill and the totals in its header.
 * It can first delete the stored lines, then calls activity.downloadShipCheckSub, whose callback
 * writes progress text into dlg and the error flag into the shared isError, which the caller can
 * read afterwards. Only if that flag is false afterwards does it stamp downSubTime, mark the bill
 * as downloaded and recompute the totals.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.app.ProgressDialog
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub
import com.pellenix.pda.mindyunscanning.model.deleteShipCheckSub
import com.pellenix.pda.mindyunscanning.model.getBillShipCheck
import io.realm.Realm
import kotlin.jvm.internal.Ref
import java.util.Date

class SyncShipCheckSubAction(val activity: ShipCheckActivity,
                             val needDeleteSubs: Boolean,
                             val lastDownTime: Date?,
                             val isError: Ref.BooleanRef,
                             val dlg: ProgressDialog) : () -> Unit {
    override fun invoke() {
        //1.删除当前盘点单对应的SubData数据
        if (needDeleteSubs) {
            deleteShipCheckSub(activity.currentBill.billCode, true)
        }
        //2.下载此盘点单对应的出货明细到本地
        activity.downloadShipCheckSub(activity.currentBill.billCode, lastDownTime) { strMsg, isErr ->
            isError.element = isErr
            activity.runOnUiThread {
                dlg.setMessage(strMsg)
            }
        }
        //3.保存downSubTime到当前盘点单
        if (!isError.element) {
            val realm = Realm.getDefaultInstance()
            try {
                realm.beginTransaction()
                //保存同步完成的时间
                val billData = realm.getBillShipCheck(activity.currentBill.billCode)
                if (billData != null) {
                    billData.downSubTime = Date()
                    realm.copyToRealmOrUpdate(billData)
                    activity.currentBill.isDownBakSub = true

                    val subs = realm.where(Bill_ShipCheck_Sub::class.java)
                            .equalTo("billCode", activity.currentBill.billCode)
                            .findAll()
                    // reduce throws on an empty list, hence the size check that gives 0. Example:
                    // lines with shipAmount 3 and 5 give 8; shouldAmount is summed the same way.
                    val dealAmount = if (subs.size > 0) subs.map { it.shipAmount }.reduce { acc, i -> acc + i } else 0
                    val shouldQty = if (subs.size > 0) subs.map { it.shouldAmount }.reduce { acc, i -> acc + i } else 0
                    billData.amount = dealAmount
                    billData.shouldAmount = shouldQty
                    activity.currentBill.shipAmount = dealAmount
                    activity.currentBill.shouldAmount = shouldQty
                    activity.runOnUiThread {
                        //更新表头复核数量/应盘库存的显示
                        activity.findViewById<TextView>(R.id.labTotalQty).text = dealAmount.toString()
                        activity.findViewById<TextView>(R.id.labShouldAmt).text = shouldQty.toString()
                    }
                }

                // This commits even when the bill was not found, which closes the otherwise empty
                // transaction.
                realm.commitTransaction()
            } catch (err: Exception) {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
            } finally {
                realm.close()
            }
        }
        //4.通知完成
        activity.runOnUiThread {
            //更新表头应出数量的显示
            activity.findViewById<TextView>(R.id.labShouldAmt).text = activity.currentBill.shouldAmount.toString()
            // Step 4 also runs after a failed download; in that case the label shows the
            // shouldAmount that currentBill already held.
            dlg.cancel()
        }
    }
}
