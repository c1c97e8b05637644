package com.pellenix.pda.mindyunscanning

/**
 * Defaults give status 0 and msg "Success"; result has no default.
 */
data class BaseResult<T>(
        val status: Int = 0,
        val msg: String = "Success",
        val result: T);
