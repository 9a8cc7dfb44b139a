/*
 * Answers tools.getAppName with the app_name string resource from the application context. The
 * value goes to the callback when a non-blank id is given and is also returned.
 */
package com.cymerio.jsbridge.module

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.R
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class GetAppName : JsMethod(){

    override val methodName: String
        get() = "getAppName"
    override val moduleName: String
        get() = "tools"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        KLog.debug("Tools", "invoke getAppName $callbackId")
        val appName = RuntimeInfo.sAppContext.getString(R.string.app_name)
        val jsResponse = JsResponse.ofData(appName)
        // A null or blank callbackId skips the callback, and the same response object is still
        // returned.
        if (!callbackId.isNullOrBlank()) {
            holder?.sendCallback(callbackId, jsResponse.toString())
        }
        return jsResponse
    }
}
