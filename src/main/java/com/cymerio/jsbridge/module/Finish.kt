/*
 * The ui.finish bridge method closes the Activity hosting the page, or returns an error when the
 * bridge's context is not an Activity.
 */
package com.cymerio.jsbridge.module

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

/**
 * ui.finish: the page asks to close the screen that shows it.
 */
class Finish : JsMethod() {

    override val methodName: String
        get() = "finish"
    override val moduleName: String
        get() = "ui"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        val activity = context as? Activity ?: return JsResponse.error(message = "js context is not an activity")
        // Posting to the main looper finishes the activity on the UI thread, whatever thread
        // invoke runs on. The response is returned before the finish happens.
        Handler(Looper.getMainLooper()).post { activity.finish() }
        return super.invoke(json, callbackId)
    }
}
