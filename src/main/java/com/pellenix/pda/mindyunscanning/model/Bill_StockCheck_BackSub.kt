/*
 * Realm-stored stock-check line for one goods, color and size within a bill, loaded from JSON
 * through the Gson names, holding book, counted and difference amounts plus an out-of-range flag.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class Bill_StockCheck_BackSub :RealmObject() {
    @PrimaryKey
    @Required
    var autoPK:String
    @Index
    var billCode:String
    @SerializedName("goodscode")
    var goodsCode:String
    @SerializedName("class1")
    var colorCode:String
    @SerializedName("class2")
    var sizeCode:String
    @SerializedName("amount")
    var amount:Int = 0
    @SerializedName("checkamount")
    var checkAmount:Int = 0
    @SerializedName("diffamount")
    var diffAmount:Int = 0
    @SerializedName("isoutrangegoods")
    var isOutRangeGoods:Int = 0

    /**
     * Gives each non-null String a value so that Realm can build instances through the no-argument
     * constructor.
     */
    init {
        autoPK = ""
        billCode = ""
        goodsCode = ""
        colorCode = ""
        sizeCode = ""
    }

    /**
     * Joins the bill, goods, color and size codes with underscores, e.g. B1, G2, C3 and S4 give
     * B1_G2_C3_S4. Call it after those codes are set and before saving, or autoPK stays empty.
     */
    fun computePK(){
        autoPK = "${billCode}_${goodsCode}_${colorCode}_${sizeCode}"
    }
}
