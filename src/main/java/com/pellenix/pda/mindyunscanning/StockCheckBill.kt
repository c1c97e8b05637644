/*
 * Holds the header of one stock-count bill; its fields are mutable and set after construction.
 */
package com.pellenix.pda.mindyunscanning

import java.util.Date

/**
 * Only billCode takes part in equals and hashCode; billDate and checkBillDate both start at
 * construction time.
 */
data class StockCheckBill(val billCode:String){
    var billDate = Date()
    var stockCode= ""
    var stockName= ""
    var goodsCaption= ""
    //是否已上传完成
    var isUpload = false
    //是否下载备用数据
    var isDownBakSub = false
    //总数量
    var totalQty = 0
    //数量
    var accQty = 0
    //盘点时间
    var checkBillDate = Date()
    //盘点类型 0盘点仓 1盘点店
    var billType = StockCheckBillTypeEnum.StorageCheck
    //上次打开时间
    var lastUpdateTime: Date? = null
}
