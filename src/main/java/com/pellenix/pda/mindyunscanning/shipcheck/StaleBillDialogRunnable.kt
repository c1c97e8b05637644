/*
 * Shows an error dialog saying the bill was modified and must be refreshed.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.pellenix.pda.mindyunscanning.msgDialog

/**
 * 單據已修改對話框Runnable
 *
 */
class StaleBillDialogRunnable(private val task: SaveShipCheckSubAction) : Runnable {
    override fun run() {
        msgDialog(task.activity, "核对错误", "单据已经修改过,请重新刷新!").show()
    }
}
