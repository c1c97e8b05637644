/*
 * Gson target for one page of ship-check records, with paging counters and a last-update time.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck

import java.util.Date

/**
 * Gson fills each field from the lowercase JSON key named in its SerializedName annotation.
 */
data class PagingShipCheckList(
    @SerializedName("currentpage") val currentPage: Int,
    @SerializedName("totalpage") val totalPage: Int,
    @SerializedName("pagesize") val pageSize: Int,
    @SerializedName("lastupdatetime") val lastUpdateTime: Date,
    @SerializedName("data") val data: List<Bill_ShipCheck>)
