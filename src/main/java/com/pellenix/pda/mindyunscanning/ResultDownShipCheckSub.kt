/*
 * One page of ship-check detail rows with page number and count.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultDownShipCheckSub(
    @SerializedName("currentpage") val currentPage: Int,
    @SerializedName("totalpage") val totalPage: Int,
    @SerializedName("data") val data: List<ShipCheckSub>)
