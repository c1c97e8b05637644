/*
 * Gson fills this from the accid and accname keys of one account entry.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultAccInfo(@SerializedName("accid") val accID: Int, //帐套ID
                         @SerializedName("accname") val accName: String) { //帐套名
    //帐套选择列表显示帐套名
    override fun toString() = accName
}
