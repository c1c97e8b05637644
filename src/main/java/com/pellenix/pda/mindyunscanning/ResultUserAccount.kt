/*
 * Holds a user account reply that Gson parses from JSON. Mobile and accounts carry no
 * SerializedName, so their JSON keys must match the Kotlin names exactly.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultUserAccount(
    @SerializedName("userid") val userID: Int,
    @SerializedName("usercode") val userCode: String,
    @SerializedName("username") val userName: String,
    @SerializedName("usertype") val userType: Int,
    val mobile: String,
    val accounts: List<ResultAccInfo>
)
