/*
 * Names the four kinds of bill that ShipCheckBill.billKind can hold.
 */
package com.pellenix.pda.mindyunscanning

enum class ShipCheckBillKindEunm(value:Int){
    WholeSaleShipCheck (0), //批发出货登记
    ShopInShipCheck    (1), //门店入库单
    MoveStorageShipCheck    (2), //移库单
    MoveShopShipCheck (3), //移店单
}
