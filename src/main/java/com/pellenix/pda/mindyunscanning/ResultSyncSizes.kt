/*
 * Holds a size sync reply that Gson parses: records come under the "sizes" key, together with the
 * last update time.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bas_Size
import java.util.Date

data class ResultSyncSizes(
    @SerializedName("lastupdatetime") val lastUpdateTime: Date?,
    @SerializedName("sizes") val sizes: List<Bas_Size>
)
