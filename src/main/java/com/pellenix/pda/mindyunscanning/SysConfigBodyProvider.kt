/*
 * Reads the String value of the Result held in a shared reference when invoked.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.result.Result
import kotlin.jvm.internal.Ref

class SysConfigBodyProvider(private val resp: Ref.ObjectRef<Result<*, *>>) : () -> String {
    override fun invoke(): String {
        return resp.element.get() as String
    }
}
