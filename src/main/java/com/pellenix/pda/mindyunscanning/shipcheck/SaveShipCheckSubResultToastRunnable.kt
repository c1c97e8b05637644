/*
 * Shows the msg of a server BaseResult as a toast on the save action's activity.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.pellenix.pda.mindyunscanning.BaseResult
import com.pellenix.pda.mindyunscanning.showToast

/**
 * 顯示核對明細結果的Toast Runnable
 *
 */
class SaveShipCheckSubResultToastRunnable(private val result: BaseResult<Any>, private val task: SaveShipCheckSubAction) : Runnable {
    override fun run() {
        showToast(task.activity, result.msg)
    }
}
