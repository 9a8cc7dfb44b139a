/*
 * Launches a WeChat mini program. Each call creates a fresh IWXAPI for the given app id, fills a
 * launch request with the mini program id, page path and type, and sends it. The call returns
 * whether WeChat took the request.
 */
package com.cymerio.share

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WxOpener {

    fun openMiniProgram(
        context: Context,
        appId: String,
        mpName: String,
        mpPath: String,
        miniprogramType: Int
    ): Boolean {
        val api: IWXAPI =
            WXAPIFactory.createWXAPI(context.applicationContext, appId)
        val req: WXLaunchMiniProgram.Req = WXLaunchMiniProgram.Req().apply {
            userName = mpName // 填小程序原始id
            path = mpPath//拉起小程序页面的可带参路径
            this.miniprogramType = miniprogramType

        }
        // false when WeChat did not take the request (not installed, for one)
        return api.sendReq(req) //微信客户端拉起小程序

    }
}
