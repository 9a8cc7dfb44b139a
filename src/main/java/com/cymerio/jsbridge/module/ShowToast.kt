/*
 * Handles ui.showToast. The payload is parsed as a JSON string and shown as a toast through a
 * runnable posted to the main looper, and invoke returns without waiting for it.
 */
package com.cymerio.jsbridge.module

import android.os.Handler
import android.os.Looper
import com.cymerio.framework.json.GsonUtils
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse
import com.cymerio.widget.toast.ToastUtil

class ShowToast : JsMethod() {
    override val methodName: String
        get() = "showToast"
    override val moduleName: String
        get() = "ui"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        return json?.let {
            val fromJson = GsonUtils.fromJson(it, String::class.java)
            Handler(Looper.getMainLooper()).post { ToastUtil.show(fromJson) }
            super.invoke(json, callbackId)
        } ?: JsResponse.error(message = "请填写显示内容")
    }
}
