/*
 * Handles auth.loginRefresh. It opens the login screen and registers a one-shot EventBus
 * subscriber for the login result. On LoginSuccessEvent the subscriber sends the uid to the
 * callback and reloads the page; on LoginFailEvent it sends an error. Either event unregisters the
 * subscriber, while invoke itself returns an empty data response at once.
 */
package com.cymerio.jsbridge.module

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.event.LoginFailEvent
import com.cymerio.component.auth.event.LoginSuccessEvent
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.JsResponse
import com.cymerio.jsbridge.api.LikeJsBridgeHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录并刷新web页面, 判断登录使用 isLogin
 */
class LoginAndRefresh : JsMethod() {

    override val methodName: String
        get() = "loginRefresh"
    override val moduleName: String
        get() = "auth"

    /**
     * Holds the holder and callbackId of one call, so each invoke gets its own subscriber and its
     * own reply target.
     */
    class LoginRegister(val holder: LikeJsBridgeHolder?, val callbackId: String?) {

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLoginSuccess(event: LoginSuccessEvent) {
            KLog.debug("JsAuthMethod", "onLoginSuccess ${event.uid}")
            // Unlike the other auth methods, only a null id skips the callback here; a blank id
            // still gets one.
            if (callbackId != null) {
                //登录结果
                holder?.sendCallback(callbackId, JsResponse.ofData(event.uid).toString())
            }
            //刷新页面
            holder?.reload()
            // After unregistering, later login events no longer reach this subscriber; the reload
            // above runs even when there is no callback.
            EventBus.getDefault().unregister(this)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLoginFailed(event: LoginFailEvent) {
            KLog.info("JsAuthMethod", "onLoginFailed $event")
            if (callbackId != null) {
                //登出/鉴权错误
                holder?.sendCallback(callbackId, JsResponse.error(message=event.toString()).toString())
            }
            EventBus.getDefault().unregister(this)
        }
    }

    override fun invoke(json: String?, callbackId: String?): JsResponse {
        KLog.debug("JsAuthMethod", "invoke loginRefresh $json $callbackId")

        // The subscriber is registered before navigating, so it is already listening when the
        // login screen can post a result.
        EventBus.getDefault().register(LoginRegister(holder, callbackId))
        ARouter.getInstance().build("/login/login").navigation(context)
        // This immediate response carries only an empty string; the login outcome arrives later
        // through the callback.
        return JsResponse.ofData(String.empty())
    }
}
