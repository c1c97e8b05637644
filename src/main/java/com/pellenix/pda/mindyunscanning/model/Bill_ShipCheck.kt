/*
 * Stores ship-check master bills in Realm, with Gson names mapping the JSON keys, and adds Realm
 * queries for them. The lookup functions read through the receiving Realm. The two delete
 * functions instead open their own default instance, do all their work in one transaction, cancel
 * it on any exception and close the instance in finally. Sub-rows are tied to a master only by the
 * billCode string.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.ShipCheckBillKindEunm
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.util.Date

/**
 * 发货验货主单
 */
open class Bill_ShipCheck : RealmObject() {
    /**
     * Primary key; sub-rows point back to a master through this value in their own billCode field,
     * and it also starts their autoPK.
     */
    @PrimaryKey
    @Required
    @SerializedName("billcode")
    var billCode: String = ""

    @SerializedName("billkind")
    var billKind: Int = 0

    @SerializedName("billdate")
    var billDate: Date = Date()

    @SerializedName("billtype")
    var billType: Int = 0

    @SerializedName("outstock")
    var outStock: String = ""

    @SerializedName("shouldamount")
    var shouldAmount: Int = 0

    /**
     * Has no SerializedName, so Gson maps it under the field name itself.
     */
    var amount: Int = 0

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("updatetime")
    var lastUpdateTime: Date? = null

    @SerializedName("description")
    var description: String = ""

    @SerializedName("memo")
    var memo: String = ""

    /**
     * 是否上传
     */
    var sendComplete: Boolean = false

    var downSubTime: Date? = null

    /**
     * Maps the stored number to the enum; any value outside 0–3, such as 7, falls back to
     * WholeSaleShipCheck.
     */
    val billKindEnum: ShipCheckBillKindEunm
        get() {
            return when (billKind) {
                0 -> ShipCheckBillKindEunm.WholeSaleShipCheck
                1 -> ShipCheckBillKindEunm.ShopInShipCheck
                2 -> ShipCheckBillKindEunm.MoveStorageShipCheck
                3 -> ShipCheckBillKindEunm.MoveShopShipCheck
                else -> ShipCheckBillKindEunm.WholeSaleShipCheck
            }
        }
}

/**
 * Returns only bills of this kind that are not yet uploaded, newest billDate first; the stored
 * billKind is compared with the enum's ordinal.
 */
fun Realm.getShipCheckBillsWithKind(billKind: ShipCheckBillKindEunm): RealmResults<Bill_ShipCheck> {
    return this.where(Bill_ShipCheck::class.java)
            .equalTo("billKind", billKind.ordinal)
            .equalTo("sendComplete", false)
            .sort("billDate", Sort.DESCENDING)
            .findAll()
}

fun Realm.deleteShipCheckBill(billKind: ShipCheckBillKindEunm) {
    val realm = Realm.getDefaultInstance()
    try {
        realm.beginTransaction()
        val billResult = realm.where(Bill_ShipCheck::class.java)
                .equalTo("billKind", billKind.ordinal)
                .findAll()
        var subResult: RealmResults<Bill_ShipCheck_Sub>? = null
        // Each master's sub-rows are deleted before the masters, because the link is a plain
        // string and Realm does not cascade deletes.
        for (b in billResult) {
            subResult = realm.where(Bill_ShipCheck_Sub::class.java)
                    .equalTo("billCode", b.billCode)
                    .findAll()
            subResult.deleteAllFromRealm()
        }
        billResult.deleteAllFromRealm()
        realm.commitTransaction()

    } catch (e: Exception) {
        // The failure is swallowed after the rollback, so the caller cannot tell that nothing was
        // deleted.
        if (realm.isInTransaction) {
            realm.cancelTransaction()
        }

    } finally {
        realm.close()
    }
}

fun Realm.getBillShipCheck(billCode: String): Bill_ShipCheck? {
    return this.where(Bill_ShipCheck::class.java)
            .equalTo("billCode", billCode)
            .findFirst()
}

/**
 * Builds the key in the same format as computePK, so this finds only rows whose key was computed
 * from the same four codes.
 */
fun Realm.getShipCheckSub(billCode: String, goodsCode: String, colorCode: String, sizeCode: String): Bill_ShipCheck_Sub? {
    return this.where(Bill_ShipCheck_Sub::class.java)
            .equalTo("autoPK", "${billCode}_${goodsCode}_${colorCode}_$sizeCode")
            .findFirst()
}

fun deleteShipCheckSub(billCode: String, needDeleteAll: Boolean) {

    val realm = Realm.getDefaultInstance()
    try {
        realm.beginTransaction()
        var result: RealmResults<Bill_ShipCheck_Sub>? = null
        // When false, only rows with a non-zero shipAmount are removed, and rows with shipAmount 0
        // stay.
        if (needDeleteAll) {
            result = realm.where(Bill_ShipCheck_Sub::class.java)
                    .equalTo("billCode", billCode)
                    .findAll()
        } else {
            result = realm.where(Bill_ShipCheck_Sub::class.java)
                    .equalTo("billCode", billCode)
                    .notEqualTo("shipAmount", 0)
                    .findAll()
        }
        result.deleteAllFromRealm()
        realm.commitTransaction()

    } catch (e: Exception) {
        if (realm.isInTransaction) {
            realm.cancelTransaction()
        }

    } finally {
        realm.close()
    }
}
