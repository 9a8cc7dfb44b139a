/*
 * Answers auth.isLogin with LoginUtil.isLoggedIn. The flag is returned as response data and, for a
 * non-blank callbackId, also sent to the callback.
 */
package com.cymerio.jsbridge.module

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class IsLogin : JsMethod() {
    override val methodName: String
        get() = "isLogin"
    override val moduleName: String
        get() = "auth"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        KLog.debug("JsAuthMethod", "invoke isLogin $json $callbackId")
        val loginSuccess = LoginUtil.isLoggedIn
        KLog.debug("JsAuthMethod", "invoke " + JsResponse.ofData(loginSuccess))

        // The callback gets the same flag as the return value; a caller without a callbackId can
        // read it only from the returned response.
        if (!callbackId.isNullOrBlank()) {
            //登录结果
            holder?.sendCallback(callbackId, JsResponse.ofData(loginSuccess).toString())
        }
        return JsResponse.ofData(loginSuccess)
    }
}
