package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.StockCheckBillTypeEnum

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

import java.util.Date

/**
 * Realm model for a stock-check bill header; its lines live in Bill_StockCheckSub and
 * Bill_StockCheck_BackSub, joined by billCode.
 */
open class Bill_StockCheck : RealmObject() {
    /**
     *  0 _ 仓库盘点
     *  1 _ 门店盘点
     */
    @SerializedName("")
    var billType: Int = 0

    /**
     * Primary key, so a second bill with the same billCode cannot be inserted as a new row.
     */
    @PrimaryKey
    @Required
    @SerializedName("billcode")
    var billCode: String = ""

    @SerializedName("checkgoodscaption")
    var goodsCaption: String = ""

    @SerializedName("stockcode")
    var stockCode: String = ""

    @SerializedName("stockname")
    var stockName: String = ""

    var checkQty: Int = 0
    var accQty: Int = 0

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("billdate")
    var billDate: Date = Date()

    @SerializedName("checkbilldate")
    var checkBillDate: Date = Date()

    var downBakSubTime: Date? = null

    var isUpload: Boolean = false

    @SerializedName("updatetime")
    var lastUpdateTime: Date? = null


    /**
     * Only 0 maps to StorageCheck; any other billType, including unknown values, is treated as
     * ShopCheck.
     */
    public fun getBillTypeEnum(): StockCheckBillTypeEnum {
        if (this.billType == 0) {
            return StockCheckBillTypeEnum.StorageCheck
        }
        return StockCheckBillTypeEnum.ShopCheck
    }

}
