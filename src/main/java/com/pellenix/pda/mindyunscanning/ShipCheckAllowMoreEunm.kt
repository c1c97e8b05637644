/*
 * Sets how far a shipment may go beyond the expected quantity; Gson reads and writes each constant
 * as its SerializedName string, "0" to "3".
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

//登记允许多出货类型
enum class ShipCheckAllowMoreEunm(value: Int){
    @SerializedName("0")NotAllowMore (0), //不允许多出货
    @SerializedName("1")AllowGoodsSku (1), //多出同品同色分类出货
    @SerializedName("2")AllowGoods    (2), //多出同品不分色码出货
    @SerializedName("3")AllowAll      (3), //任意出货
}
