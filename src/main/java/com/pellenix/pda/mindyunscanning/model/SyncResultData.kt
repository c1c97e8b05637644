/*
 * Holds the goods, color and size lists of a sync response, each empty until filled.
 */
package com.pellenix.pda.mindyunscanning.model

open class SyncResultData {
    var bas_goods:List<Bas_Goods> = listOf()
    var bas_class1:List<Bas_Color> = listOf()
    var bas_class2:List<Bas_Size> = listOf()
}
