/*
 * Returns the Result in the shared reference as a String; get() throws if it holds a failure.
 */
package com.pellenix.pda.mindyunscanning

import com.github.kittinunf.result.Result
import kotlin.jvm.internal.Ref

class SyncShopListBodyProvider(private val resp: Ref.ObjectRef<Result<*, *>>) : () -> String {
    override fun invoke(): String {
        return resp.element.get() as String
    }
}
