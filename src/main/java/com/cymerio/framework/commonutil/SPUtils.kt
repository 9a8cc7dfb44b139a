/*
 * Keeps one SPUtils per preferences file name, created on first request through the synchronized
 * getInstance and reused after that. Each instance reads that private file from the application
 * context, so activities are never held. Every put edits one key and commits it with apply, which
 * updates memory at once and writes to disk in the background. Reads pass the caller's default,
 * except getString, which falls back to "".
 */
package com.cymerio.framework.commonutil

import android.content.Context
import android.content.SharedPreferences
import com.cymerio.framework.config.RuntimeInfo

/**
 * A SharedPreferences file by name; writes are applied asynchronously.
 */
class SPUtils private constructor(name: String) {

    /**
     * Opened with the application context in MODE_PRIVATE, so only this app can read the file.
     */
    private val preferences: SharedPreferences =
        RuntimeInfo.appContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * Same as put(key, value) with a Boolean; both write through putBoolean.
     */
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    /**
     * A missing key reads as the empty string.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    companion object {
        // Only touched inside the synchronized getInstance. Entries are never removed, so an
        // instance lives as long as the process.
        private val instances = HashMap<String, SPUtils>()

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SPUtils = instances.getOrPut(name) { SPUtils(name) }
    }
}
