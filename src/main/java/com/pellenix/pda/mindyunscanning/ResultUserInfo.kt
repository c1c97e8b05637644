/*
 * Gson reads one user record into this class; userid, usercode and username map to renamed fields,
 * while mobile keeps its own key.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultUserInfo(@SerializedName("userid") val userID: Int, //用户编号
                          @SerializedName("usercode") val userCode: String, //用户账号
                          @SerializedName("username") val userName: String, //用户名称
                          val mobile : String)
