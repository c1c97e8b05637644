/*
 * Links one Bas_Color to a goods item under its own barcode; Realm needs the no-argument
 * constructor.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.RealmObject

open class Bas_GoodsColor() : RealmObject() {
    constructor(color: Bas_Color, vBarcode: String) : this() {
        this.color = color
        this.barcode = vBarcode
    }

    var color: Bas_Color? = null

    lateinit var barcode: String

    init {
        barcode = ""
    }
}
