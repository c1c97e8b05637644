/*
 * Stores stock-check bill headers in Realm, with Gson names for JSON mapping, and provides Realm
 * helpers to find a bill, its detail lines and its backup lines, and to delete them. Detail and
 * backup lines are found by a composite key: bill, goods, color and size codes joined with
 * underscores. This key must match the one Bill_StockCheckSub.computePK builds. Each delete helper
 * opens the default Realm, runs one transaction, cancels it on any exception without rethrowing,
 * and closes the instance in finally.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName
import com.pellenix.pda.mindyunscanning.StockCheckBillTypeEnum

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

import java.util.Date

open class Bill_StockCheck : RealmObject() {
    /**
     *  0 _ 仓库盘点
     *  1 _ 门店盘点
     */
    @SerializedName("")
    var billType: Int = 0

    @PrimaryKey
    @Required
    @SerializedName("billcode")
    var billCode: String = ""

    @SerializedName("checkgoodscaption")
    var goodsCaption: String = ""

    @SerializedName("stockcode")
    var stockCode: String = ""

    @SerializedName("stockname")
    var stockName: String = ""

    var checkQty: Int = 0
    var accQty: Int = 0

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("billdate")
    var billDate: Date = Date()

    @SerializedName("checkbilldate")
    var checkBillDate: Date = Date()

    var downBakSubTime: Date? = null

    var isUpload: Boolean = false

    @SerializedName("updatetime")
    var lastUpdateTime: Date? = null


    /**
     * Only 0 maps to StorageCheck; every other value, such as 1 or 5, gives ShopCheck.
     */
    public fun getBillTypeEnum(): StockCheckBillTypeEnum {
        if (this.billType == 0) {
            return StockCheckBillTypeEnum.StorageCheck
        }
        return StockCheckBillTypeEnum.ShopCheck
    }

}

fun Realm.getBillStockCheck(billCode: String): Bill_StockCheck? {
    return this.where(Bill_StockCheck::class.java)
            .equalTo("billCode", billCode)
            .findFirst()
}

/**
 * The key is joined the same way as computePK, so bill "B01", goods "G1", color "RED" and size "M"
 * look up "B01_G1_RED_M"; a null result means no such line.
 */
fun Realm.getStockBakSub(billCode: String, goodsCode: String, colorCode: String, sizeCode: String): Bill_StockCheck_BackSub? {
    return this.where(Bill_StockCheck_BackSub::class.java)
            .equalTo("autoPK", billCode + "_" + goodsCode + "_" + colorCode + "_" + sizeCode)
            .findFirst()
}

fun Realm.getStockSub(billCode: String, goodsCode: String, colorCode: String, sizeCode: String): Bill_StockCheckSub? {
    return this.where(Bill_StockCheckSub::class.java)
            .equalTo("autoPK", billCode + "_" + goodsCode + "_" + colorCode + "_" + sizeCode)
            .findFirst()
}


fun Realm.getAllStockSubs(billCode: String): RealmResults<Bill_StockCheckSub> {
    return this.where(Bill_StockCheckSub::class.java)
            .equalTo("billCode", billCode)
            .findAll()
}

/**
 * Removes only the bill's backup lines and keeps the header and detail lines; a failure rolls back
 * everything, and the caller sees no error.
 */
fun deleteStockBakSub(billCode: String) {

    val realm = Realm.getDefaultInstance()

    try {
        realm.beginTransaction()


        val result = realm.where(Bill_StockCheck_BackSub::class.java).equalTo("billCode", billCode)
                .findAll()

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

/**
 * Deletes the matching headers and all their detail and backup lines in one transaction, so a
 * failure partway leaves nothing deleted; it queries a new default instance, not the receiver.
 */
fun Realm.deleteStockCheckBill(billKind: StockCheckBillTypeEnum) {

    val realm = Realm.getDefaultInstance()


    try {
        realm.beginTransaction()


        // The stored int is compared with the enum ordinal, so the enum's declaration order must
        // match the stored codes.
        val result = realm.where(Bill_StockCheck::class.java).equalTo("billType", billKind.ordinal).findAll()


        result.forEach {

            realm.where(Bill_StockCheckSub::class.java).equalTo("billCode", it.billCode).findAll().deleteAllFromRealm()

            realm.where(Bill_StockCheck_BackSub::class.java).equalTo("billCode", it.billCode).findAll().deleteAllFromRealm()

        }

        // Headers go last because the loop above reads billCode from each one, and deleted objects
        // can no longer be read.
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
