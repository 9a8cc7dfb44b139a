package com.cymerio.framework.config

import android.content.Context

object RuntimeInfo {
    /**
     * Reading the context before setAppContext throws UninitializedPropertyAccessException.
     */
    private lateinit var sAppContext: Context

    @JvmStatic
    fun getAppContext(): Context {
        return sAppContext
    }

    var enableLog = true
        private set
    var debug = false
        private set
    var processName = ""
        private set
    var packageName = ""
        private set

    /**
     * Each setter returns this so setup can be chained in one expression.
     */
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
        this.sAppContext = context
        return this
    }
}
