/*
 * Click listener with an empty body, for dialog buttons that need no action.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.content.DialogInterface

/**
 * 刪除明細確認對話框用到空監聽器
 *
 */
object MenuDeleteNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {

    }
}
