/*
 * Handles xiaoqian URIs: a URI with the navigation host goes to ARouter unchanged, and any other
 * host only shows a toast without navigating.
 */
package com.cymerio.qassistant.ui

import android.content.Context
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.widget.toast.toast

class XiaoqianHandler : IUriHandler {
    override fun handleUri(context: Context, uri: Uri) {
        if (uri.host == "navigation") {
            ARouter.getInstance()
                .build(uri)
                .navigation(context)
        } else {
            context.toast("暂不支持该协议，请升级到最新版")
        }
    }

    override fun getScheme(): String = "xiaoqian"

}
