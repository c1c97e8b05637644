/*
 * Reads the shared reference only when invoked, so it sees the latest stored Result, and returns
 * its String value; get() throws a failed Result's error.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.result.Result
import kotlin.jvm.internal.Ref

class BillLastUpdateTimeBody(private val resp: Ref.ObjectRef<*>) : () -> String {
    override fun invoke(): String {
        return (resp.element as Result<*, *>).get() as String
    }
}
