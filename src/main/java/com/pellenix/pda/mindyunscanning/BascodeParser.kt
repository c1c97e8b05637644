/*
 * Turns a scanned barcode string into goods, colour and size details, using slicing rules loaded
 * from the local Realm database. The parser is a lazily created shared instance, and instance()
 * reloads the rules whenever an earlier load left isInited false. singleBarCodeParsing keeps only
 * the rules whose totalLen equals the input length and tries them in load order through
 * parsingBarcode. The first rule that gives errNumber 0 wins. parsingBarcode cuts the goods,
 * colour and size segments, finds the goods by goodsBar, then matches the colour and size among
 * that goods' own entries.
 */
package com.pellenix.pda.mindyunscanning

import android.util.Log

import com.pellenix.pda.mindyunscanning.model.Bas_Goods
import com.pellenix.pda.mindyunscanning.model.Sys_BarcodeSet

import io.realm.Realm

public class BascodeParser private constructor() {
    /**
     * False when no rule was loaded; instance() checks this flag to decide whether to load again.
     */
    private var isInited = false
    private val barcodeRules: MutableList<barcodeRule> = ArrayList()

    init {
        initBarRule()
    }


    private fun initBarRule() {
        isInited = true
        Log.d("BascodeParser", "正在初始化条码组件")

        var db: Realm = Realm.getDefaultInstance()
        try {
            var barCodes = db.where(Sys_BarcodeSet::class.java).findAll()
            for (rule in barCodes) {
                barcodeRules.add(
                    barcodeRule(
                        rule.totalLen,
                        rule.goodsPos,
                        rule.goodsLen,
                        rule.sizePos,
                        rule.sizeLen,
                        rule.colorPos,
                        rule.colorLen,
                        rule.priorityLevel
                    )
                )
            }
        } catch (e: Exception) {
            Log.e("BascodeParser", e.localizedMessage)
            isInited = false
        } finally {
            // Each rule's fields are copied into barcodeRule objects before this, so the rules
            // stay usable after the Realm instance closes.
            db.close()
        }
        // This overrides the false set in the catch block, so the flag depends only on whether any
        // rule was added, even if an exception came partway through.
        isInited = barcodeRules.size > 0
    }


    companion object {
        // Lazily created shared parser
        private var instanceSingle: BascodeParser? = null
            get() {
                if (field == null) {
                    field = BascodeParser()
                }
                return field
            }
            set(value) {
                field = value
            }

        @Synchronized
        public fun instance(): BascodeParser {
            // The getter has already built the parser and run one load on first access, so this
            // only retries when that load found no rules.
            if (instanceSingle?.isInited == false) {
                instanceSingle?.initBarRule()
            }
            return instanceSingle!!
        }


    }

    fun singleBarCodeParsing(parserString: String, qty: Int): barGoodsInfo {
        var returnGoodsInfo = barGoodsInfo()
        // With no rules at all the result is 301, before any length check.
        if (barcodeRules.count() == 0) {
            returnGoodsInfo.errNumber = 301
            return returnGoodsInfo
        }
        // For a 13-character scan, only rules with totalLen 13 are tried.
        val matchBar = barcodeRules.filter {
            it.totalLen == parserString.length
        }

        // If no rule succeeds, the caller gets the error from the last rule tried, still with the
        // given qty.
        for (barRule in matchBar) {
            Log.d("SCAN", barRule.toString())
            returnGoodsInfo = parsingBarcode(barRule, parserString)
            returnGoodsInfo.qty = qty
            if (returnGoodsInfo.errNumber == 0) {
                break;
            }

        }
        // With no rule of this length the loop never runs, so 402 is set on the fresh default
        // result.
        if (matchBar.isEmpty()) {
            returnGoodsInfo.errNumber = 402;
        }
        return returnGoodsInfo
    }


    private fun parsingBarcode(barRule: barcodeRule, parserString: String): barGoodsInfo {
        var returnGoodsInfo = barGoodsInfo()
        var hasParsing = false
        returnGoodsInfo.errNumber = 0
        returnGoodsInfo.qty = 1
        returnGoodsInfo.barcode = parserString
        var colorBar = ""
        var goodsBar = ""
        var sizeBar = ""

        // Positions are 1-based: goodsPos 3 with goodsLen 5 gives substring(2, 7), which is
        // characters 3 to 7. An out-of-range slice throws, leaves hasParsing false, and gives 105.
        try {
            //截取条码
            goodsBar =
                parserString.substring(barRule.goodsPos - 1, (barRule.goodsPos - 1) + barRule.goodsLen)
            colorBar =
                parserString.substring(barRule.colorPos - 1, (barRule.colorPos - 1) + barRule.colorLen)
            sizeBar =
                parserString.substring(barRule.sizePos - 1, (barRule.sizePos - 1) + barRule.sizeLen)

            hasParsing = true
        } catch (e: Exception) {

            Log.e("条码解析错误", "条码解析错误", e)

        }

        if (hasParsing) {
            var db: Realm = Realm.getDefaultInstance()
            var goodsInfo = db.where(Bas_Goods::class.java).equalTo("goodsBar", goodsBar).findFirst()
            if (goodsInfo != null) {
                returnGoodsInfo.goodsCode = goodsInfo.goodsCode
                returnGoodsInfo.goodsName = goodsInfo.goodsName
                returnGoodsInfo.goodsBar = goodsInfo.goodsBar
                returnGoodsInfo.unitName = goodsInfo.unitName

                // A missing colour returns 202 with the goods fields already filled in; the
                // database is closed before this early return.
                var colorInfo = goodsInfo.goodsColors.find { x -> x.barcode == colorBar }
                if (colorInfo == null) {
                    returnGoodsInfo.errNumber = 202
                    db.close()
                    return returnGoodsInfo
                }
                returnGoodsInfo.colorCode = colorInfo.color!!.colorCode
                returnGoodsInfo.colorName = colorInfo.color!!.colorName
                returnGoodsInfo.colorBar = colorBar

                // A missing size returns 203 in the same way, with the goods and colour fields
                // already set.
                var sizeInfo = goodsInfo.goodsSizes.find { x -> x.barcode == sizeBar }
                if (sizeInfo == null) {
                    returnGoodsInfo.errNumber = 203
                    db.close()
                    return returnGoodsInfo
                }
                returnGoodsInfo.sizeCode = sizeInfo.size!!.sizeCode
                returnGoodsInfo.sizeName = sizeInfo.size!!.sizeName
                returnGoodsInfo.sizeBar = sizeBar


            } else {
                returnGoodsInfo.errNumber = 201;
            }
            db.close()
        } else {
            returnGoodsInfo.errNumber = 105
        }
        return returnGoodsInfo
    }


}
