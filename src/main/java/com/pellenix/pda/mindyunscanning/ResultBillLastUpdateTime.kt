/*
 * Reply holding the newest bill change time; null when absent.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName
import java.util.Date

data class ResultBillLastUpdateTime(@SerializedName("lastbillupdatetime") val lastBillUpdateTime: Date?)
