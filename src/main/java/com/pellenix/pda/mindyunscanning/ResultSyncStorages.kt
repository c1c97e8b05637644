/*
 * Holds a storage sync reply that Gson parses, pairing the "data" list of storage records with the
 * last update time.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bas_Storage
import java.util.Date

data class ResultSyncStorages(
    @SerializedName("lastupdatetime") val lastUpdateTime: Date?,
    @SerializedName("data") val data: List<Bas_Storage>
)
