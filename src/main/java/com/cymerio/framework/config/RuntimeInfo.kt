/*
 * Holds process-wide runtime settings: the application context plus log, debug, process and
 * package values. Each setter returns RuntimeInfo so calls can be chained. appContext is lateinit
 * and must be assigned, for example through setAppContext, before any accessor reads it. All the
 * context accessors return that same value.
 */
package com.cymerio.framework.config

import android.content.Context

object RuntimeInfo {
    /**
     * Renames the JVM getter so it does not clash with the getAppContext() function below.
     */
    @get:JvmName("appContextField")
    lateinit var appContext: Context

    @JvmStatic
    fun getAppContext(): Context {
        return appContext
    }

    val sAppContext: Context
        get() = appContext

    fun getContext(): Context = appContext

    val context: Context
        /**
         * Renamed so this JVM getter does not clash with the getContext() function.
         */
        @JvmName("contextValue") get() = appContext

    val applicationContext: Context
        get() = appContext

    fun app(): Context = appContext

    var enableLog = true
    var debug = false
    var isDebug: Boolean
        get() = debug
        /**
         * Renamed so this setter does not clash with setDebug(Boolean) on the JVM; it writes the
         * same debug field.
         */
        @JvmName("setIsDebug") set(value) {
            debug = value
        }
    var processName = ""
    var packageName = ""

    fun setProcessName(processName: String): RuntimeInfo {
        this.processName = processName
        return this
    }

    fun setPackageName(packageName: String): RuntimeInfo {
        this.packageName = packageName
        return this
    }

    fun setEnableLog(enableLog: Boolean): RuntimeInfo {
        this.enableLog = enableLog
        return this
    }

    fun setDebug(debug: Boolean): RuntimeInfo {
        this.debug = debug
        return this
    }

    fun setAppContext(context: Context): RuntimeInfo {
        this.appContext = context
        return this
    }
}
