/*
 * Handles ui.showLogin by opening /login/login from the bridge context and returning the base
 * response at once, without waiting for any login result.
 */
package com.cymerio.jsbridge.module

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse

class ShowLogin : JsMethod() {

    override val methodName: String
        get() = "showLogin"
    override val moduleName: String
        get() = "ui"

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        ARouter.getInstance().build("/login/login").navigation(context)
        return super.invoke(json, callbackId)
    }
}
