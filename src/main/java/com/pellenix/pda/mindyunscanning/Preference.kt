package com.pellenix.pda.mindyunscanning

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property stored in the app's SharedPreferences under name; reads give default until it is
 * written.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    private val prefs by lazy { PelleNixApp.instance().getSharedPreferences("PelleNix", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Int -> prefs.getInt(name, default)
        is Boolean -> prefs.getBoolean(name, default)
        else -> prefs.getString(name, default as String)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        prefs.edit().apply {
            when (value) {
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                else -> putString(name, value as String)
            }
        }.apply()
    }
}
