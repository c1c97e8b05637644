/*
 * Stand-in for Android-PickerView's option picker builder (com.bigkoo.pickerview), which is not
 * served by Maven Central.
 */
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    fun <T> build() = OptionsPickerView<T>(context, listener)
}
