/*
 * Lets a page change the native action bar. The payload is parsed into ActionBarUi and passed to
 * the hosting context, which must implement INavigatorChangedListener. The listener runs later,
 * from a runnable posted to the main looper, so invoke returns before the bar changes.
 */
package com.cymerio.jsbridge.module

import android.os.Handler
import android.os.Looper
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.INavigatorChangedListener
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class CustomActionBar : JsMethod() {

    override val methodName: String
        get() = "customActionBar"
    override val moduleName: String
        get() = "ui"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        val listener = context as? INavigatorChangedListener
        // The host is checked first, so a context that is not a listener gets this error whatever
        // the payload is.
        if (listener == null) {
            KLog.warn("CustomActionBar", "js activity is not INavigatorChangedListener")
            return JsResponse.error(message = "js activity is not implements INavigatorChangedListener")
        }
        if (json == null) {
            return JsResponse.error(message = "messageJson is null")
        }
        return try {
            val actionBar = GsonUtils.fromJson(json, ActionBarUi::class.java)
            // Posting puts the UI change on the main thread whatever thread called invoke; the
            // catch below only covers parsing, not the listener, which runs after invoke returns.
            Handler(Looper.getMainLooper()).post { listener.onActionBarChanged(actionBar) }
            super.invoke(json, callbackId)
        } catch (e: Exception) {
            // A parse failure returns the exception text as the error message, and no callback is
            // sent.
            JsResponse.error(message = e.toString())
        }
    }
}
