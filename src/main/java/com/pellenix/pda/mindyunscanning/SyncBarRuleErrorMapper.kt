/*
 * Passes a FuelError through unchanged and wraps any other exception in one.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.fuel.core.FuelError

object SyncBarRuleErrorMapper : (Exception) -> FuelError {
    override fun invoke(it: Exception): FuelError {
        return if(it is FuelError) it else FuelError.wrap(it)
    }
}
