/*
 * Handles ui.return2Main by routing to /app/main with key_tab set to 0, then returning the base
 * JsMethod response.
 */
package com.cymerio.jsbridge.module

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class Return2Main : JsMethod() {

    override val methodName: String
        get() = "return2Main"
    override val moduleName: String
        get() = "ui"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        ARouter.getInstance().build("/app/main")
            .withInt("key_tab", 0)
            .navigation()
        return super.invoke(json, callbackId)
    }
}
