package com.cymerio.jsbridge.api

import android.content.Context
import com.cymerio.framework.lang.empty

abstract class JsMethod {
    var holder: LikeJsBridgeHolder? = null

    fun release() {
        holder?.clear()
    }

    open fun invoke(param: String?, callbackId: String?): JsResponse? {
        return JsResponse.ofData(String.empty())
    }

    protected fun getContext(): Context? {
        return holder?.getAppContext()
    }

    abstract fun getModuleName(): String

    abstract fun getMethodName(): String
}
