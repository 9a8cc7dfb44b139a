/*
 * Handles wxmp URIs by opening a mini program through WxOpener. Only the navigation host is
 * accepted. The appId and mpName query parameters select the target, and every other query
 * parameter is folded into the path passed on.
 */
package com.cymerio.qassistant.ui

import android.content.Context
import android.net.Uri
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.share.WxOpener
import com.cymerio.widget.toast.toast

class WxMiniProgramHandler : IUriHandler {
    //wxmp://navigation/store/index?appId=xxx&path=xx&param=xxx
    override fun handleUri(context: Context, uri: Uri) {
        if (uri.host == "navigation") {
            val appId = uri.getQueryParameter("appId") ?: "WX_APP_ID_PLACEHOLDER"
            val mpName = uri.getQueryParameter("mpName") ?: ""
            val param = uri.queryParameterNames.filter {
                it != "appId"&&it!="mpName"
            }.joinToString("&") {
                "$it=${uri.getQueryParameter(it)}"
            }
            val path = "${uri.path ?: ""}?$param"
            val openApi: WxOpener = WxOpener()
            openApi.openMiniProgram(
                context,
                appId,
                mpName,
                path,
                getMiniProgramType()
            )
            KLog.instance.info("UriNavigateActivity", "open wx mp:$path")
        } else {
            // Other hosts open nothing; the user only sees a toast.
            context.toast("暂不支持该协议，请升级到最新版")
        }
    }

    /**
     * Release builds always use 0; debug builds read the mini_program preference, defaulting to 0.
     */
    fun getMiniProgramType(): Int {
        return if (RuntimeInfo.debug) CommonPref.getInstance().getIntOrDefault(
            "mini_program",
            0
        ) else 0
    }

    override fun getScheme(): String = "wxmp"
}
