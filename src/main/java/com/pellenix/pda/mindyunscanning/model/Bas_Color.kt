/*
 * Realm-stored colour record that Gson can also fill from the JSON keys code, name and barcode,
 * with colorCode as the primary key.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 颜色
 */
open class Bas_Color : RealmObject() {
    @SerializedName("code")
    @PrimaryKey
    lateinit var colorCode: String

    @SerializedName("name")
    lateinit var colorName: String

    @SerializedName("barcode")
    lateinit var barcode: String

    /**
     * Sets every lateinit string to empty, so reading a field never throws before Gson or Realm
     * fills it.
     */
    init {
        colorCode = ""
        colorName = ""
        barcode = ""
    }
}
