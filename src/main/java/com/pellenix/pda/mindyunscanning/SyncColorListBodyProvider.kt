/*
 * Returns the Result in the shared reference as a String, looked up at call time.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.result.Result
import kotlin.jvm.internal.Ref

class SyncColorListBodyProvider(private val resp: Ref.ObjectRef<Result<*, *>>) : () -> String {
    override fun invoke(): String {
        return resp.element.get() as String
    }
}
