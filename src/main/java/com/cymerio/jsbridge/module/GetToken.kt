/*
 * Answers auth.getToken with the current LoginUtil token. The token is sent to the callback when a
 * non-blank id is given, and it is also returned.
 */
package com.cymerio.jsbridge.module

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class GetToken : JsMethod() {
    override val methodName: String
        get() = "getToken"
    override val moduleName: String
        get() = "auth"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        KLog.debug("JsAuthMethod", "invoke getToken $json $callbackId")
        // Separate JsResponse.ofData(token) objects are built for the log, the callback and the
        // return value, and they all carry this same token.
        val token: String = LoginUtil.token
        KLog.debug("JsAuthMethod", "invoke " + JsResponse.ofData(token))

        if (!callbackId.isNullOrBlank()) {
            //登录获取token
            holder?.sendCallback(callbackId, JsResponse.ofData(token).toString())
        }
        return JsResponse.ofData(token)
    }
}
