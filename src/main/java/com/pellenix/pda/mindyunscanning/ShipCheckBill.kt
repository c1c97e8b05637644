/*
 * Holds the header of one shipping-check bill; all fields but billCode are mutable and filled in
 * after creation.
 */
package com.pellenix.pda.mindyunscanning

import java.util.Date

/**
 * Only billCode is in the primary constructor, so equals, hashCode and copy use it alone; billDate
 * starts at creation time.
 */
data class ShipCheckBill(val billCode: String) {
    //业务日期
    var billDate: Date = Date()
    //出货仓
    var outStock:String = ""
    //摘要
    var description:String = ""
    //备注
    var memo : String = ""
    //应出数量
    var shouldAmount: Int = 0
    //实出数量
    var shipAmount: Int = 0
    //是否已上传完成
    var sendCompleted = false
    //单据种类
    var billKind : ShipCheckBillKindEunm = ShipCheckBillKindEunm.WholeSaleShipCheck
    //单据类型
    var billType = 0
    //是否下载备用数据
    var isDownBakSub = false
    //出货登记开启时间
    var lastUpdateTime: Date? = null

}
