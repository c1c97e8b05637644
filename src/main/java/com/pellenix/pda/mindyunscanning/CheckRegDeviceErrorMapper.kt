package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.fuel.core.FuelError

/**
 * Turns any exception into a FuelError, and returns an existing FuelError as it is instead of
 * wrapping it.
 */
object CheckRegDeviceErrorMapper : (Exception) -> FuelError {
    override fun invoke(it: Exception): FuelError {
        return if(it is FuelError) it else FuelError.wrap(it)
    }
}
