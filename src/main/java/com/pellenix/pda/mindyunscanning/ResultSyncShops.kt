/*
 * Holds a shop sync reply that Gson parses, pairing the "data" list of shops with the last update
 * time.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bas_Shop
import java.util.Date

data class ResultSyncShops(
    @SerializedName("lastupdatetime") val lastUpdateTime: Date?,
    @SerializedName("data") val data: List<Bas_Shop>
)
