/*
 * Holds one goods line of a shipping bill, read by Gson from JSON and tied to its bill header
 * through billCode; every field is read-only.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ShipCheckSub(@SerializedName("autoid") val autoID:Int,//单据自动编号
                        @SerializedName("billcode") val billCode:String,//出货流水号
                        @SerializedName("goodscode") val goodsCode:String,//商品编号
                        @SerializedName("class1") val class1Code:String,//分类1，一般是颜色
                        @SerializedName("class2") val class2Code:String,//分类2，一般是尺码
                        @SerializedName("shouldamount") val shouldAmount:Int, //应出数量
                        @SerializedName("shipAmount") val shipAmount:Int //实际出货数量
)
