/*
 * Shows a FuelError's message as a toast on the save action's activity, posted as a Runnable.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import com.github.kittinunf.fuel.core.FuelError
import com.pellenix.pda.mindyunscanning.showToast

/**
 * 顯示核對明細錯誤的Toast Runnable
 *
 */
class SaveShipCheckSubErrorToastRunnable(private val error: FuelError, private val task: SaveShipCheckSubAction) : Runnable {
    override fun run() {
        showToast(task.activity, error.message!!)
    }
}
