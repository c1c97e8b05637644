/*
 * Shows an error dialog on the save action's activity saying the bill changed and needs
 * refreshing.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.pellenix.pda.mindyunscanning.msgDialog

/**
 * 單據已修改請重新刷新對話框Runnable
 *
 */
class StaleBillRefreshDialogRunnable(private val task: SaveShipCheckSubAction) : Runnable {
    override fun run() {
        msgDialog(task.activity, "核对错误", "单据已经修改过,请重新刷新!").show()
    }
}
