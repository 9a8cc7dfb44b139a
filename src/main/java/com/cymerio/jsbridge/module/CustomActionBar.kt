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
        if (context is INavigatorChangedListener) {
            if (json == null) {
                JsResponse.error(message = "messageJson is null")
            } else {
                try {
                    val actionBar = GsonUtils.fromJson(json, ActionBarUi::class.java)
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            (context as INavigatorChangedListener?)?.onActionBarChanged(actionBar)
                        }
                    })
                } catch (e: Exception) {
                    JsResponse.error(message = e.toString())
                }
            }
        } else {
            KLog.warn("CustomActionBar", "js activity is not INavigatorChangedListener")
            JsResponse.error(message = "js activity is not implements INavigatorChangedListener")
        }
        return super.invoke(json, callbackId)
    }
}
