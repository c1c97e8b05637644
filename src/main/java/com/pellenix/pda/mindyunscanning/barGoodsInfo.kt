/*
 * Holds one barcode's parse result: goods, color and size codes, names and bars, plus a quantity
 * and an error code whose text is computed on read.
 */
package com.pellenix.pda.mindyunscanning

//数据实体类
class barGoodsInfo {
    /**
     * Zero means success; any other value selects a message in errDescription.
     */
    var errNumber:Int = 0
    var goodsCode:String=""
    var goodsName:String=""
    var goodsBar:String=""
    var unitName:String=""
    var colorCode:String=""
    var colorName:String=""
    var colorBar:String=""
    var sizeCode:String=""
    var sizeName:String=""
    var sizeBar:String=""

    /**
     * Starts at 1, so a fresh result counts as one item.
     */
    var qty:Int=1

    var barcode:String=""

    /**
     * Computed from errNumber on each read, e.g. 302 gives the barcode-table-not-found text;
     * unlisted codes give the unknown-error text.
     */
    var errDescription:String=""
    get() {
        return when (errNumber) {
            0 -> ""
            301 -> "未设置条码解析规则"
            302 -> "在条码对照表中没有找到对应的条码"
            401 -> "当前解析的条码为空"
            402 -> "未找到匹配的条码规则或箱条码规则"
            101 -> "箱条码商品信息解析失败"
            102 -> "箱条码颜色信息解析失败"
            103 -> "箱条码配码信息解析失败"
            104 -> "箱条码数量信息解析失败"
            105 -> "配码信息中尺码在商品尺码列表中不存在"
            201 -> "商品信息解析失败"
            202 -> "颜色信息解析失败"
            203 -> "尺码信息解析失败"
            else -> "未知错误"
        }
    }

    /**
     * Omits qty and the error fields.
     */
    override fun toString(): String {
        return "BarCode:$barcode GoodsCode:$goodsCode GoodsName:$goodsName Color:$colorCode " +
                "$colorName Size:$sizeCode $sizeName"
    }
}
