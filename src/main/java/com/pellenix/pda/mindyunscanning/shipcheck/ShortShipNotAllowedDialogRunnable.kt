/*
 * Shows an error dialog saying short shipping is not allowed because goods remain unshipped.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.pellenix.pda.mindyunscanning.msgDialog

/**
 * 不允許少發對話框Runnable
 *
 */
class ShortShipNotAllowedDialogRunnable(private val task: SaveShipCheckSubAction) : Runnable {
    override fun run() {
        msgDialog(task.activity, "核对错误", "不允许少发!还有商品未发完!").show()
    }
}
