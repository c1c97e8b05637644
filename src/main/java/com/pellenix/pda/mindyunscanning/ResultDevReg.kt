/*
 * Reply to a device registration check, read from devid and isreg.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultDevReg(@SerializedName("devid") val devID: String, //设备编号
                        @SerializedName("isreg") val isReg: Boolean) //是否已注册
