/*
 * Plain Gson model of a login response with account and user identity, access and refresh tokens
 * and their expiry values. It is not a RealmObject, so Realm does not store it.
 */
package com.pellenix.pda.mindyunscanning.model

import com.google.gson.annotations.SerializedName

open class LoginToken {
    @SerializedName("accid")
    open var accID:Int = 0
    @SerializedName("access_token_expirein")
    open var accessTokenExpirein:Int = 0
    @SerializedName("refresh_token_expirein")
    open var refreshTokenExpirein:Int = 0
    @SerializedName("userid")
    open var userID:Int = 0
    @SerializedName("usercode")
    open var userCode:String = ""
    @SerializedName("username")
    open var userName:String = ""
    @SerializedName("accsn")
    open var accSN:String = ""
    @SerializedName("accname")
    open var accName:String = ""
    @SerializedName("access_token")
    open var accessToken:String = ""
    @SerializedName("refresh_token")
    open var refreshToken:String = ""

    /**
     * Shows only the account ID, the user ID and the access token. The refresh token and the names
     * are not printed.
     */
    override fun toString(): String {
        return "accID:$accID, userID:$userID, accessToken:$accessToken"
    }
}
