/*
 * Returns the Result in the shared reference as a String, read when invoked, not when constructed.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.result.Result
import kotlin.jvm.internal.Ref

class SyncGoodsListBodyProvider(private val resp: Ref.ObjectRef<Result<*, *>>) : () -> String {
    override fun invoke(): String {
        return resp.element.get() as String
    }
}
