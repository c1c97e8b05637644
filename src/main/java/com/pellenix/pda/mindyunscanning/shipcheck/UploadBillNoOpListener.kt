/*
 * Click listener with an empty body, for dialog buttons that need no action.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.content.DialogInterface

/**
 * 上傳單據確認對話框用到的空監聽器
 *
 */
object UploadBillNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
