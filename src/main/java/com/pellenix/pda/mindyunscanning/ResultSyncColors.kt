/*
 * Holds a color sync reply that Gson parses: records come under the "colors" key rather than
 * "data", together with the last update time.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bas_Color
import java.util.Date

data class ResultSyncColors(
    @SerializedName("lastupdatetime") val lastUpdateTime: Date?,
    @SerializedName("colors") val colors: List<Bas_Color>
)
