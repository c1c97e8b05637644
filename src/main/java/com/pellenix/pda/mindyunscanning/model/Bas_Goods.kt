/*
 * Realm-stored goods record that Gson fills from JSON keys such as goodscode and barcode, with
 * goodsCode as the primary key. The colors and sizes JSON strings are marked @Ignore, so Realm
 * never saves them. Only the goodsColors and goodsSizes lists of link objects are stored.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * 商品
 */
open class Bas_Goods : RealmObject() {
    @SerializedName("goodscode")
    @PrimaryKey
    lateinit var goodsCode: String

    @SerializedName("goodsname")
    lateinit var goodsName: String

    @SerializedName("unitname")
    lateinit var unitName: String

    @SerializedName("barcode")
    lateinit var goodsBar: String

    @Ignore
    @SerializedName("colors")
    lateinit var strColors: String

    @Ignore
    @SerializedName("sizes")
    lateinit var strSizes: String

    lateinit var goodsColors: RealmList<Bas_GoodsColor>

    lateinit var goodsSizes: RealmList<Bas_GoodsSize>

    init {
        goodsCode = ""
        goodsName = ""
        unitName = ""
        goodsBar = ""
        strColors = ""
        strSizes = ""
        // Both lists start empty rather than unset, so callers can add links straight away.
        goodsColors = RealmList()
        goodsSizes = RealmList()
    }
}
