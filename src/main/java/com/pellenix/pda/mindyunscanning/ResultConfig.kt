/*
 * Wraps the account's SysConfig read from the sysconfig key.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultConfig(@SerializedName("sysconfig") val sysConfig: SysConfig)
