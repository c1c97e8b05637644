/*
 * Realm-stored shop record keyed by shopCode and mapped from the JSON keys shopcode and shopname;
 * getShopByCode in BaseInfo looks it up.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class Bas_Shop : RealmObject() {
    @Required
    @PrimaryKey
    @SerializedName("shopcode")
    lateinit var shopCode: String

    @SerializedName("shopname")
    lateinit var shopName: String

    init {
        shopCode = ""
        shopName = ""
    }
}
