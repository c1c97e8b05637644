/*
 * Server reply holding one IP address string under ip.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

data class ResultIP(@SerializedName("ip") val ip: String)
