/*
 * Holds a barcode-rule sync reply that Gson reads from JSON: the "data" records together with the
 * "lastupdatetime" stamp.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Sys_BarcodeSet
import java.util.Date

data class ResultSyncBarRule(
    @SerializedName("lastupdatetime") val lastUpdateTime: Date?,
    @SerializedName("data") val rules: List<Sys_BarcodeSet>
)
