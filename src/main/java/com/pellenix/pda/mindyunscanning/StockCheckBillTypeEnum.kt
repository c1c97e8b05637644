/*
 * Tells whether a stock count covers a storage or a shop.
 */
package com.pellenix.pda.mindyunscanning

enum class StockCheckBillTypeEnum(value:Int){
    StorageCheck (0), //盘点仓
    ShopCheck    (1), //盘点店
}
