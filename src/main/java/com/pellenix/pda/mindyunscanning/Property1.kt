package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

//商品属性1
data class Property1(@SerializedName("code") val code: String,
                     @SerializedName("name") val name: String)
