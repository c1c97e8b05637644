/*
 * Holds one page of a goods sync reply that Gson parses: the current page, total page count and
 * page size sit alongside that page's "data" records and the last update time.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bas_Goods
import java.util.Date

data class ResultSyncGoodses(
    @SerializedName("currentpage") val currentPage: Int,
    @SerializedName("totalpage") val totalPage: Int,
    @SerializedName("pagesize") val pageSize: Int,
    @SerializedName("lastupdatetime") val lastUpdateTime: Date?,
    @SerializedName("data") val goods: List<Bas_Goods>
)
