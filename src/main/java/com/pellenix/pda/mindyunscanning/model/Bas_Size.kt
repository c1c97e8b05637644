/*
 * Realm-stored size record keyed by sizeCode, which Gson reads from the JSON keys code, name,
 * barcode, row and col.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Bas_Size : RealmObject() {
    @SerializedName("code")
    @PrimaryKey
    lateinit var sizeCode: String

    @SerializedName("name")
    lateinit var sizeName: String

    @SerializedName("barcode")
    lateinit var barcode: String

    /**
     * row and col stay 0 when the JSON leaves them out.
     */
    @SerializedName("row")
    var row: Int = 0

    @SerializedName("col")
    var col: Int = 0

    init {
        sizeCode = ""
        sizeName = ""
        barcode = ""
    }
}
