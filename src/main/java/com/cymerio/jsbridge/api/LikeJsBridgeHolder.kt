/*
 * Forwards each ILikeJsBridge call to a bridge held only through a WeakReference, so holding it
 * does not keep the bridge reachable. When the bridge is gone or clear has run, calls log a
 * warning and do nothing, and getAppContext returns null.
 */
package com.cymerio.jsbridge.api

import android.content.Context
import com.cymerio.framework.log.KLog
import java.lang.ref.WeakReference

class LikeJsBridgeHolder(jsBridge: ILikeJsBridge) : ILikeJsBridge {

    private val jsBridgeRef = WeakReference<ILikeJsBridge>(jsBridge)

    override fun sendCallback(callbackId: String, responseJson: String) {
        if (jsBridgeRef.get() == null) {
            KLog.warn("ILikeJsBridge", "responseJs but jsBridge null")
        }
        jsBridgeRef.get()?.sendCallback(callbackId, responseJson)
    }

    override fun getAppContext(): Context? {
        if (jsBridgeRef.get() == null) {
            KLog.warn("ILikeJsBridge", "getContext() but jsBridge null")
        }
        return jsBridgeRef.get()?.getAppContext()
    }

    override fun reload() {
        if (jsBridgeRef.get() == null) {
            KLog.warn("ILikeJsBridge", "getContext() but jsBridge null")
        }
        jsBridgeRef.get()?.reload()
    }

    /**
     * Cannot be undone; every later call sees no bridge.
     */
    fun clear() {
        jsBridgeRef.clear()
    }
}
