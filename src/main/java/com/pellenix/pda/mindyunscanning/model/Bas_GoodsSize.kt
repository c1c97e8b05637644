/*
 * Links one Bas_Size to a goods item under its own barcode; Realm needs the no-argument
 * constructor.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.RealmObject

open class Bas_GoodsSize() : RealmObject() {
    constructor(size: Bas_Size, vBarcode: String) : this() {
        this.size = size
        this.barcode = vBarcode
    }

    var size: Bas_Size? = null

    lateinit var barcode: String

    init {
        barcode = ""
    }
}
