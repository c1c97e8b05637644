package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck

/**
 * Keeps BaseResult<Bill_ShipCheck> as a runtime Type so Gson can deserialize the generic wrapper
 * despite erasure.
 */
class ShipCheckBillDetailResultType : TypeToken<BaseResult<Bill_ShipCheck>>()
