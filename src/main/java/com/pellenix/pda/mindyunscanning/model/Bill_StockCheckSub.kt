/*
 * A Realm detail line of a stock-check bill, keyed by a composite string of bill, goods, color and
 * size codes that the lookups in Bill_StockCheck.kt query on.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Bill_StockCheckSub : RealmObject() {

    /**
     * 主键, 格式: billCode_goodsCode_colorCode_sizeCode
     */
    @PrimaryKey
    var autoPK: String = ""

    var barcode: String = ""


    var isUploaded: Boolean = false

    var amount: Int = 0

    var accAmount: Int = 0;

    var diffAmount: Int = 0;

    var isChkFromBakSub: Boolean = false;

    var isOutRangeGoods: Int = 0;

    var goods: Bas_Goods? = null

    var color: Bas_Color? = null

    var size: Bas_Size? = null


    var billCode: String = ""

    /**
     * 计算主键, 格式: billCode_goodsCode_colorCode_sizeCode
     */
    fun computePK() {
        // A null goods, color or size puts the text "null" in that part of the key, so billCode
        // and all three links must be set before this is called.
        autoPK = "$billCode" + "_" + goods?.goodsCode + "_" + color?.colorCode + "_" + size?.sizeCode
    }

}
