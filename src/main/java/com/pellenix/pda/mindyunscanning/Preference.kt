package com.pellenix.pda.mindyunscanning

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A text setting stored in the app's SharedPreferences under name; reads give default until it is
 * written.
 */
class Preference(private val name: String, private val default: String) : ReadWriteProperty<Any?, String> {
    private val prefs by lazy { PelleNixApp.instance().getSharedPreferences("PelleNix", Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(name, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit().putString(name, value).apply()
    }
}
