/*
 * Realm-stored storage record keyed by storageCode and mapped from the JSON keys storagecode and
 * storagename. @Required keeps the key non-null, and getStorageByCode finds the record by it.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class Bas_Storage : RealmObject() {
    @Required
    @PrimaryKey
    @SerializedName("storagecode")
    lateinit var storageCode: String

    @SerializedName("storagename")
    lateinit var storageName: String

    init {
        storageCode = ""
        storageName = ""
    }
}
