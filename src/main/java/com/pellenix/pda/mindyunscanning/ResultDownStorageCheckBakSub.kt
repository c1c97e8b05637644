/*
 * One page of Bill_StockCheck_BackSub rows; currentpage and totalpage tell the caller whether more
 * pages remain.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheck_BackSub

data class ResultDownStorageCheckBakSub(
    @SerializedName("currentpage") val currentPage: Int,
    @SerializedName("totalpage") val totalPage: Int,
    @SerializedName("data") val data: List<Bill_StockCheck_BackSub>)
