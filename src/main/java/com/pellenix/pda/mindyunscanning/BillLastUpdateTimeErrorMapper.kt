package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.fuel.core.FuelError

/**
 * Turns any exception into a FuelError, and passes an existing FuelError through unchanged so it
 * is not wrapped twice.
 */
object BillLastUpdateTimeErrorMapper : (Exception) -> FuelError {
    override fun invoke(it: Exception): FuelError {
        return if(it is FuelError) it else FuelError.wrap(it)
    }
}
