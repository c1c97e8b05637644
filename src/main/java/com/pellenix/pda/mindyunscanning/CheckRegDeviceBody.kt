/*
 * Returns the Result's String value; get() throws the stored error if the Result failed.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.result.Result

class CheckRegDeviceBody(private val resp: Result<*, *>) : () -> String {
    override fun invoke(): String {
        return resp.get() as String
    }
}
