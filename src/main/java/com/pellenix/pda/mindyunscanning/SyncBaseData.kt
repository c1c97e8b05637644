/*
 * Pulls changed base data (sizes, colors, goods, barcode rules, shops and storages) from the
 * server through APIService and stores it in the default Realm. Each sync function first reads its
 * table's stored checkpoint with getLastUpdateTime and passes it to its request. On a non-empty
 * successful reply, the records and the server's new lastUpdateTime are written in one
 * transaction, so the checkpoint moves only when the data commits. Caught exceptions and failed
 * requests are logged, not rethrown. Goods link only to colors and sizes already stored, so
 * syncSize and syncColor should run before syncGoods.
 */
package com.pellenix.pda.mindyunscanning

import android.util.Log

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.pellenix.pda.mindyunscanning.model.Bas_Goods
import com.pellenix.pda.mindyunscanning.model.Bas_GoodsColor
import com.pellenix.pda.mindyunscanning.model.Bas_GoodsSize
import com.pellenix.pda.mindyunscanning.model.LastSyncTime
import com.pellenix.pda.mindyunscanning.model.addLastSyncTime
import com.pellenix.pda.mindyunscanning.model.getColorByCode
import com.pellenix.pda.mindyunscanning.model.getGoodsByCode
import com.pellenix.pda.mindyunscanning.model.getSizeByCode

import io.realm.Realm

import java.util.ArrayList
import java.util.Date

/**
 * Returns the lastUpdateTime of the LastSyncTime row whose tableName matches, or null when none
 * exists; the result is handed unchanged to the API request.
 */
private fun getLastUpdateTime(tableName:String):Date?{
    val realm = Realm.getDefaultInstance()
    val existLog = realm.where(LastSyncTime::class.java).equalTo("tableName",tableName).findFirst()
    if(existLog == null){
        realm.close()
        return null
    }else{
        // The date is read before the Realm instance is closed, because a managed object cannot be
        // read once its Realm is closed.
        return existLog.lastUpdateTime.also { realm.close() }
    }
}

/**
 * Syncs sizes under the checkpoint key "bas_size".
 */
fun syncSize() {
    val lastUpdateTime = getLastUpdateTime("bas_size")
    val resultSize: Result<BaseResult<ResultSyncSizes>, FuelError> = APIService.instance().syncSizeList(lastUpdateTime)
    when (resultSize) {
        is Result.Success -> {
            val getSizeListResponse = resultSize.get()
            val realm = Realm.getDefaultInstance()
            try {
                // An empty reply opens no transaction and leaves the checkpoint unchanged, yet
                // still logs completion.
                if (getSizeListResponse.result.sizes.size > 0) {
                    realm.beginTransaction()
                    // Rows whose primary key already exists are overwritten, and the rest are
                    // inserted.
                    realm.copyToRealmOrUpdate(getSizeListResponse.result.sizes)

                    // The checkpoint is written inside the same transaction, so a failed commit
                    // keeps neither the sizes nor the new time.
                    realm.addLastSyncTime("bas_size",getSizeListResponse.result.lastUpdateTime,"")

                    realm.commitTransaction()
                }
                Log.e("PDA_SyncSizeList", "尺码列表同步完成")
            } catch (ex: Exception) {
                Log.e("PDA_SyncSizeList", ex.localizedMessage)
            } finally {
                // If an exception happens after beginTransaction, the transaction is still open
                // here; cancelling it rolls back the partial write before the instance closes.
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }

        is Result.Failure -> {
            Log.e("PDA_SyncSizeList", resultSize.error.localizedMessage)
        }
    }
}

/**
 * Same flow as syncSize, for colors under the key "bas_color".
 */
fun syncColor() {
    val lastUpdateTime = getLastUpdateTime("bas_color")
    val resultColor: Result<BaseResult<ResultSyncColors>, FuelError> = APIService.instance().syncColorList(lastUpdateTime)
    when (resultColor) {
        is Result.Success -> {
            val getColorListResponse = resultColor.get()
            val realm = Realm.getDefaultInstance()
            try {
                if (getColorListResponse.result.colors.size > 0) {
                    realm.beginTransaction()
                    realm.copyToRealmOrUpdate(getColorListResponse.result.colors)

                    realm.addLastSyncTime("bas_color",getColorListResponse.result.lastUpdateTime,"")

                    realm.commitTransaction()
                }
                Log.e("PDA_SyncColorList", "颜色列表同步完成")
            } catch (ex: Exception) {
                Log.e("PDA_SyncColorList", ex.localizedMessage)
            } finally {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }

        is Result.Failure -> {
            Log.e("PDA_SyncColorList", resultColor.error.localizedMessage)
        }
    }
}

/**
 * Fetches goods page by page, starting at 1, until the local page counter is set to -1. For each
 * stored page, process receives the server's currentPage and totalPage. It receives (-1, -1) when
 * the reply status is not 0.
 */
fun syncGoods(process: (Int, Int) -> Unit) {

    // One checkpoint is read before paging starts, so every page is requested with the same
    // since-time.
    val lastUpdateTime = getLastUpdateTime("bas_goods")

    var currentPage = 1;
    while (currentPage > 0) {
        val resultGoods: Result<BaseResult<ResultSyncGoodses>, FuelError> = APIService.instance().syncGoodsList(lastUpdateTime,currentPage)
        when (resultGoods) {
            is Result.Success -> {
                val getGoodsListResponse = resultGoods.get()

                // A non-zero status reports (-1, -1) to process and stops paging without writing
                // anything.
                if (getGoodsListResponse.status == 0) {
                    // An empty page ends paging without advancing the checkpoint.
                    if (getGoodsListResponse.result.goods.size > 0) {
                        val realm = Realm.getDefaultInstance()

                        try {
                            //需要把返回的数据转化为商品列表
                            realm.beginTransaction()

                            // Collects the managed goods objects built for this page, so they can
                            // be saved together after the loop.
                            val resolveGoodsList = ArrayList<Bas_Goods>()

                            for (goods in getGoodsListResponse.result.goods) {
                                // For known goods, the old size and color rows are deleted from
                                // Realm so the lists below replace them rather than append to
                                // them.
                                var resolveGoods = realm.getGoodsByCode(goods.goodsCode)
                                if (resolveGoods === null) {
                                    // New goods are created as managed objects with goodsCode as
                                    // the primary key.
                                    resolveGoods = realm.createObject(
                                        Bas_Goods::class.java, goods.goodsCode
                                    )
                                } else {
                                    resolveGoods.goodsSizes.deleteAllFromRealm()
                                    resolveGoods.goodsColors.deleteAllFromRealm()
                                }
                                resolveGoods.goodsName = goods.goodsName
                                resolveGoods.unitName = goods.unitName
                                resolveGoods.goodsBar = goods.goodsBar

                                // strColors holds comma-separated "code|barcode" entries. For
                                // example, "C01|,C02|6901" links C01 with the stored color's own
                                // barcode and C02 with barcode 6901. Codes not yet stored in Realm
                                // are skipped.
                                for (strColor in goods.strColors.split(",")) {
                                    val strColorSplit = strColor.split("|")
                                    val resolvedColor = realm.getColorByCode(strColorSplit[0])
                                    if (resolvedColor !== null) {
                                        val resolvedGoodsColor = Bas_GoodsColor(
                                            resolvedColor,
                                            if (strColorSplit[1] == "") resolvedColor.barcode else strColorSplit[1]
                                        )
                                        resolveGoods.goodsColors.add(resolvedGoodsColor)
                                    }
                                }

                                // Sizes use the same "code|barcode" format as colors. An empty
                                // barcode part falls back to the stored size's barcode, and
                                // unknown codes are dropped.
                                for (strSize in goods.strSizes.split(",")) {
                                    val strSizeSplit = strSize.split("|")
                                    val resolvedSize = realm.getSizeByCode(strSizeSplit[0])
                                    if (resolvedSize !== null) {
                                        val resolvedGoodsSize = Bas_GoodsSize(
                                            resolvedSize,
                                            if (strSizeSplit[1] == "") resolvedSize.barcode else strSizeSplit[1]
                                        )
                                        resolveGoods.goodsSizes.add(resolvedGoodsSize)
                                    }
                                }

                                resolveGoodsList.add(resolveGoods)
                            }

                            // Progress is reported before this page is committed, so a later
                            // failure can follow a progress call for the same page.
                            process(getGoodsListResponse.result.currentPage, getGoodsListResponse.result.totalPage)

                            realm.insertOrUpdate(resolveGoodsList)

                            //判断传到哪一页了
                            if (currentPage >= getGoodsListResponse.result.totalPage) {
                                // The check uses the local counter, not the server's currentPage.
                                // With totalPage 3, pages 1, 2 and 3 are fetched, and the loop
                                // ends after page 3. The checkpoint is written only with the last
                                // page, so an interrupted run starts again from the old time next
                                // time.
                                currentPage = -1 //传完了，将循环变量设置为-1

                                realm.addLastSyncTime("bas_goods",getGoodsListResponse.result.lastUpdateTime,"")
                            } else {
                                currentPage++
                            }


                            // Each page commits on its own, so pages stored before a later failure
                            // stay saved.
                            realm.commitTransaction()

                            Log.e("PDA_SyncGoodsList", "商品信息同步完成")
                        } catch (ex: Exception) {
                            // A page that cannot be stored ends paging, as a failed request does.
                            currentPage = -1
                            Log.e("PDA_SyncGoodsList", ex.localizedMessage)
                        } finally {
                            if (realm.isInTransaction) {
                                realm.cancelTransaction()
                            }
                            realm.close()
                        }
                    } else {
                        currentPage = -1
                    }
                } else {
                    process(-1,-1)
                    currentPage = -1
                }
            }

            is Result.Failure -> {
                // A failed request ends paging without calling process.
                currentPage = -1
                Log.e("PDA_SyncColorList", resultGoods.error.localizedMessage)
            }
        }
    }
}

/**
 * Same flow as syncSize, for barcode rules under the key "sys_barcodeset".
 */
fun syncBarcodeSet() {
    val lastUpdateTime = getLastUpdateTime("sys_barcodeset")
    val resultRules: Result<BaseResult<ResultSyncBarRule>, FuelError> = APIService.instance().syncBarRule(lastUpdateTime)
    when (resultRules) {
        is Result.Success -> {
            val getBarRuleListResponse = resultRules.get()
            val realm = Realm.getDefaultInstance()
            try {
                if (getBarRuleListResponse.result.rules.size > 0) {
                    realm.beginTransaction()
                    realm.copyToRealmOrUpdate(getBarRuleListResponse.result.rules)

                    realm.addLastSyncTime("sys_barcodeset",getBarRuleListResponse.result.lastUpdateTime,"")

                    realm.commitTransaction()
                }
                Log.e("PDA_SyncBarRule", "条码规则同步完成")
            } catch (ex: Exception) {
                Log.e("PDA_SyncBarRule", ex.localizedMessage)
            } finally {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }

        is Result.Failure -> {
            Log.e("PDA_SyncBarRule", resultRules.error.localizedMessage)
        }
    }
}

/**
 * Same flow as syncSize, for shops under the key "bas_shop"; this reply keeps its records in
 * result.data.
 */
fun syncShopList(){
    val lastUpdateTime = getLastUpdateTime("bas_shop")
    val resultShopList: Result<BaseResult<ResultSyncShops>, FuelError> = APIService.instance().syncShopList(lastUpdateTime)
    // Writes the raw result to standard output in addition to the logs below.
    System.out.print(resultShopList.toString())
    when (resultShopList) {
        is Result.Success -> {
            val getShopListResponse = resultShopList.get()
            val realm = Realm.getDefaultInstance()
            try {
                if (getShopListResponse.result.data.size > 0) {
                    realm.beginTransaction()
                    realm.copyToRealmOrUpdate(getShopListResponse.result.data)

                    realm.addLastSyncTime("bas_shop",getShopListResponse.result.lastUpdateTime,"")

                    realm.commitTransaction()
                }
                Log.e("PDA_SyncShopList", "商店信息同步完成")
            } catch (ex: Exception) {
                Log.e("PDA_SyncShopList", ex.localizedMessage)
            } finally {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }

        is Result.Failure -> {
            Log.e("ShopList", resultShopList.error.localizedMessage)
        }
    }
}

/**
 * Same flow as syncShopList, for storages under the key "bas_storage"; records also come from
 * result.data.
 */
fun syncStorageList(){
    val lastUpdateTime = getLastUpdateTime("bas_storage")
    val resultStorageList: Result<BaseResult<ResultSyncStorages>, FuelError> = APIService.instance().syncStorageList(lastUpdateTime)
    when (resultStorageList) {
        is Result.Success -> {
            val getStorageListResponse = resultStorageList.get()
            val realm = Realm.getDefaultInstance()
            try {
                // An empty storage list leaves both the table and its checkpoint untouched.
                if (getStorageListResponse.result.data.size > 0) {
                    realm.beginTransaction()
                    realm.copyToRealmOrUpdate(getStorageListResponse.result.data)

                    realm.addLastSyncTime("bas_storage",getStorageListResponse.result.lastUpdateTime,"")

                    realm.commitTransaction()
                }
                Log.e("PDA_SyncShopList", "仓库信息同步完成")
            } catch (ex: Exception) {
                Log.e("PDA_SyncShopList", ex.localizedMessage)
            } finally {
                if (realm.isInTransaction) {
                    realm.cancelTransaction()
                }
                realm.close()
            }
        }

        is Result.Failure -> {
            Log.e("ShopList", resultStorageList.error.localizedMessage)
        }
    }
}
