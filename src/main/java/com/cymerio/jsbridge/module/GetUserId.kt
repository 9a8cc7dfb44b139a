/*
 * Answers auth.getUserId with LoginUtil.lastUid as text. The value is returned and, for a
 * non-blank callbackId, also sent to the callback.
 */
package com.cymerio.jsbridge.module

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class GetUserId : JsMethod() {
    override val methodName: String
        get() = "getUserId"
    override val moduleName: String
        get() = "auth"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        KLog.debug("JsAuthMethod", "invoke getUserId $json $callbackId")
        // toString() makes the response data text, so the page gets the uid as a string rather
        // than in lastUid's own type.
        val uid: String = LoginUtil.lastUid.toString()
        KLog.debug("JsAuthMethod", "invoke " + JsResponse.ofData(uid))

        if (!callbackId.isNullOrBlank()) {
            //登录获取uid
            holder?.sendCallback(callbackId, JsResponse.ofData(uid).toString())
        }
        return JsResponse.ofData(uid)
    }
}
