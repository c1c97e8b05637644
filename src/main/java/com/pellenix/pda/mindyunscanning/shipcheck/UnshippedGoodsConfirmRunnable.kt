/*
 * Asks whether to keep saving when shipped lines differ from the lines due. Saving cannot be
 * undone afterwards.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.pellenix.pda.mindyunscanning.simpleDialog

/**
 * 未發商品確認對話框Runnable
 *
 */
class UnshippedGoodsConfirmRunnable(private val task: SaveShipCheckSubAction) : Runnable {
    override fun run() {
        val customizeDialog = simpleDialog(task.activity, title = "有未发商品",
                msg = "应发明细与实发明细不一致!是否继续保存？保存后无法修改!")

        // Only this button moves on, through confirmSaveShipCheckSub. Cancel does nothing more.
        customizeDialog.setPositiveButton("继续上传") { dialog, which ->
            task.activity.confirmSaveShipCheckSub()
        }
                .setNegativeButton("取消") { dialog, which ->
                }
        customizeDialog.create().show()
    }
}
