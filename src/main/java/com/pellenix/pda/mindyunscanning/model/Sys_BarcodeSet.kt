/*
 * Realm-stored barcode layout with a position and length for the goods, color and size parts, a
 * total length and a priority level, keyed by autoID.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Sys_BarcodeSet:RealmObject() {
    /**
     * As the primary key, autoid must be unique among stored rows.
     */
    @PrimaryKey
    @SerializedName("autoid")
    var autoID:Int = 0
    @SerializedName("goodspos")
    var goodsPos:Int = 0
    @SerializedName("goodslen")
    var goodsLen:Int = 0
    @SerializedName("colorpos")
    var colorPos:Int = 0
    @SerializedName("colorlen")
    var colorLen:Int = 0
    @SerializedName("sizepos")
    var sizePos:Int = 0
    @SerializedName("sizelen")
    var sizeLen:Int = 0
    @SerializedName("totallen")
    var totalLen:Int = 0
    @SerializedName("prioritylevel")
    var priorityLevel:Int = 0
}
