/*
 * Web view client that logs page loads and intercepts links with two custom schemes. When such a
 * link has the authority "navigation", the whole URI is passed to ARouter instead of being loaded
 * in the page. Only the String overload does this; the request-based overload just logs and
 * defers.
 */
package com.cymerio.jsbridge

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.log.KLog

class CustomWebViewClient : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        KLog.info("CustomWebViewClient", "onPageFinished $url")
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        KLog.info("CustomWebViewClient", "shouldOverrideUrlLoading ${request.url}")
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        KLog.info("CustomWebViewClient", "shouldOverrideUrlLoading $url")
        if(url!=null&&(url.startsWith("xiaoqian://")||url.startsWith("qianxuan://"))){
            val uri = Uri.parse(url)
            if(uri.authority == "navigation"){
                ARouter.getInstance().build(Uri.parse(url)).navigation()
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

}
