/*
 * Returns a FuelError as is; any other exception is wrapped into a FuelError.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.fuel.core.FuelError

object SyncGoodsListErrorMapper : (Exception) -> FuelError {
    override fun invoke(it: Exception): FuelError {
        return if(it is FuelError) it else FuelError.wrap(it)
    }
}
