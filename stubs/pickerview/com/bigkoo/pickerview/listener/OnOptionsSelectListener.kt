/*
 * Stand-in for Android-PickerView's option listener (com.bigkoo.pickerview), which is not served
 * by Maven Central: told the chosen position of the list.
 */
package com.bigkoo.pickerview.listener

import android.view.View

fun interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
