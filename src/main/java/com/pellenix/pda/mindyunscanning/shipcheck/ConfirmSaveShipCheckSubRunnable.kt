/*
 * Builds and shows a confirmation dialog before uploading check data. Only the upload button calls
 * the activity's saveBill. Cancel does nothing more.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.pellenix.pda.mindyunscanning.simpleDialog

/**
 * 顯示確認上傳明細對話框
 *
 */
class ConfirmSaveShipCheckSubRunnable(private val activity: ShipCheckActivity) : Runnable {
    override fun run() {
        val builder = simpleDialog(activity, title = "确认上传核对数据", msg = "核对完成后将不能继续扫描本单据")
        builder.setPositiveButton("上传") { dialog, which ->
            activity.saveBill()
        }.setNegativeButton("取消") { dialog, which ->
        }
        builder.create().show()
    }
}
