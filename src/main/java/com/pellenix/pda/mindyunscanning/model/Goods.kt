/*
 * Realm extension lookups that return the first Bas_Goods, Bas_Color or Bas_Size row whose code
 * matches, or null when none matches.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.Realm
import io.realm.kotlin.where

fun Realm.getGoodsByCode(goodsCode:String) = where<Bas_Goods>().equalTo("goodsCode",goodsCode).findFirst()
fun Realm.getColorByCode(colorCode:String) = where<Bas_Color>().equalTo("colorCode",colorCode).findFirst()
fun Realm.getSizeByCode(sizeCode:String) = where<Bas_Size>().equalTo("sizeCode",sizeCode).findFirst()
