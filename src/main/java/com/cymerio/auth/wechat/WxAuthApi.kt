/*
 * Wraps the WeChat open SDK login and turns its callback into a Single. register creates the
 * IWXAPI with the app id read from the manifest metadata "WX_APP_ID", registers it, and subscribes
 * this object to the default EventBus. authorize stores its emitter and sends the auth request. A
 * GetWxCodeEvent posted later completes the pending Single with its code. register must run before
 * authorize, because while wxApi is null the request is skipped. unregister undoes both
 * registrations.
 */
package com.cymerio.auth.wechat

import com.cymerio.component.wx.GetWxCodeEvent
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single
import io.reactivex.SingleEmitter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class WxAuthApi{
    /**
     * 微信api
     */
    private var wxApi: IWXAPI? = null

    /**
     * 结果回调
     */
    private var emitter: SingleEmitter<String>? = null

    /**
     * 注册wxapi
     */
    fun register() {
        val appId = RuntimeInfo.sAppContext.getMetaData("WX_APP_ID")
        wxApi = WXAPIFactory.createWXAPI(RuntimeInfo.sAppContext, appId, true)
        wxApi?.registerApp(appId)

        EventBus.getDefault().register(this)

        KLog.instance.debug("WxAuthApi", "register ")
    }

    private fun sendAuthRequest() {
        val authRequest: SendAuth.Req = SendAuth.Req()
        authRequest.scope = "snsapi_userinfo"
        authRequest.state = "none"

        wxApi?.sendReq(authRequest)
    }

    /**
     * 反注册wxapi
     */
    fun unregister() {
        wxApi?.unregisterApp()
        EventBus.getDefault().unregister(this)
        wxApi = null

        KLog.instance.debug("WxAuthApi", "unregister ")
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onGetWxCode(event: GetWxCodeEvent) {
        // An event that arrives while no authorize call is pending is dropped by the safe call.
        emitter?.onSuccess(event.code)
    }

    fun authorize(): Single<String> {
        return Single.create<String> {
            emitter = it
            sendAuthRequest()
        }.doFinally {
            emitter = null
        }
    }

}
