/*
 * Keeps BaseResult<PagingShipCheckList> as a runtime Type so Gson can deserialize the generic
 * wrapper despite erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class ShipCheckBillListResultType : TypeToken<BaseResult<PagingShipCheckList>>()
