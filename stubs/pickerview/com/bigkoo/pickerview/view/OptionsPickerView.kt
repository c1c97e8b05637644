/*
 * Stand-in for Android-PickerView's option picker (com.bigkoo.pickerview), which is not served by
 * Maven Central: a one-level list shown as an AlertDialog list of the items' text.
 */
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T>(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var items: List<T> = listOf()

    fun setPicker(items: List<T>) {
        this.items = items
    }

    fun show() {
        AlertDialog.Builder(context)
            .setItems(items.map { it.toString() }.toTypedArray()) { _, which -> listener.onOptionsSelect(which, 0, 0, null) }
            .show()
    }
}
