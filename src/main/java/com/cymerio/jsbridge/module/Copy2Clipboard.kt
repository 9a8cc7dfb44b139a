/*
 * Handles the tools.copy bridge call. The JSON payload is parsed as a string and put on the
 * clipboard. The copied text, or an error, goes to the callback when a non-blank id is given, and
 * a response is also returned.
 */
package com.cymerio.jsbridge.module

import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.json.GsonUtils
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class Copy2Clipboard : JsMethod() {
    override val methodName: String
        get() = "copy"
    override val moduleName: String
        get() = "tools"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        return json?.let {
            // The payload is read as a JSON string, so a quoted value such as "abc" (with its
            // quotes) yields abc.
            val content = GsonUtils.fromJson(it, String::class.java)
            ClipboardManagerUtil.copyToClipboard(RuntimeInfo.sAppContext, content)
            if (!callbackId.isNullOrBlank()) {
                //复制文案
                holder?.sendCallback(callbackId, JsResponse.ofData(content).toString())
            }
            // The returned response comes from the base JsMethod.invoke, not from the copied
            // content.
            super.invoke(json, callbackId)
        } ?: let {
            // A null payload sends the same error text to the callback, if an id is given, and
            // also returns it.
            if (!callbackId.isNullOrBlank()) {
                holder?.sendCallback(callbackId, JsResponse.error(message = "复制内容为空").toString())
            }
            JsResponse.error(message = "复制内容为空")
        }

    }
}
