/*
 * A detail line of a ship-check bill, keyed by a string built from the bill and the goods, color
 * and size codes.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 发货验货子表
 */
open class Bill_ShipCheck_Sub : RealmObject() {
    @PrimaryKey
    var autoPK: String = "" //billCode, goodsCode, colorCode, sizeCode

    var autoSubID: Int = 0

    var billCode: String = ""

    var goods: Bas_Goods? = null

    var barcode: String = ""

    var color: Bas_Color? = null

    var size: Bas_Size? = null

    var shouldAmount: Int = 0

    var shipAmount: Int = 0

    var diffAmount: Int = 0

    /**
     * 这条数据是否已经上传
     */
    var isUploaded: Boolean = false

    /**
     * Must be called before saving; a null reference becomes the text "null", e.g.
     * "B1_null_C1_S1".
     */
    fun computePK () {
        autoPK = "$billCode" + "_" + "${goods?.goodsCode}" + "_" + "${color?.colorCode}" + "_" + "${size?.sizeCode}"
    }
}
