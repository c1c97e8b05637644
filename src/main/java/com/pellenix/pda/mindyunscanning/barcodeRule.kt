/*
 * Describes a barcode layout: total length, goods, size and color segment positions and lengths,
 * and priority.
 */
package com.pellenix.pda.mindyunscanning

data class barcodeRule(var totalLen:Int, var goodsPos:Int, var goodsLen:Int,
                       var sizePos:Int, var sizeLen:Int,
                       var colorPos:Int, var colorLen:Int, var priorityLevel:Int)
