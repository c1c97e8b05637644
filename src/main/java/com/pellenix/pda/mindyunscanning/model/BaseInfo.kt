/*
 * Realm extension lookups that return the first record whose code matches exactly, or null when
 * none does.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.Realm

fun Realm.getStorageByCode(storageCode: String): Bas_Storage? {
    return this.where(Bas_Storage::class.java).equalTo("storageCode", storageCode).findFirst()
}

fun Realm.getShopByCode(shopCode: String): Bas_Shop? {
    return this.where(Bas_Shop::class.java).equalTo("shopCode", shopCode).findFirst()
}
