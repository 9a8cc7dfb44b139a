/*
 * A WebView that turns on JavaScript with DOM storage and no caching, installs its own chrome and
 * view clients, and exposes a JavascriptInterface named androidApi that is given a weak holder of
 * this view. Native handlers are added through registerJsMethod, and replies reach the page
 * through sendCallback and evalJsCallback. Title and action bar changes go to an optional
 * navigator listener, and activity results go to the chrome client. destroyBridge removes the
 * interface and releases it before destroying the view.
 */
package com.cymerio.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import com.cymerio.jsbridge.api.ILikeJsBridge
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.LikeJsBridgeHolder
import com.cymerio.jsbridge.module.ActionBarUi

open class JsBridgeWebView : WebView, ILikeJsBridge, INavigatorChangedListener, OnActivityForResult {
    constructor(context: Context) : super(wrapContext(context)) {
        initSettings()
        // Keeps the caller's own context, not the one wrapped for the superclass.
        appContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(wrapContext(context), attrs) {
        initSettings()
        appContext = context
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(wrapContext(context), attrs, defStyleAttr) {
        initSettings()
        appContext = context
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initSettings() {
        // Together with LOAD_NO_CACHE, pages are not served from the cache.
        clearCache(true)
        settings.apply {
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            blockNetworkImage = false
            // mixedContentMode only exists from API 21.
            if (Build.VERSION.SDK_INT >= 21) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        val client = CustomWebChromeClient(this@JsBridgeWebView)
        // Carries over a listener set earlier, if there is one.
        loadingListener?.let {
            client.setLoadingListener(it)
        }
        // Typed copy so setLoadingListener and onActivityResult can reach the custom client.
        this.chromeClient = client
        webChromeClient = client
        webViewClient = CustomWebViewClient()
        jsInterface = JavascriptInterface(LikeJsBridgeHolder(this@JsBridgeWebView))
        addJavascriptInterface(jsInterface, "androidApi")
    }

    private lateinit var jsInterface: JavascriptInterface

    /**
     * The interface is removed first so the page can no longer call in, then it is released, then
     * the view is destroyed.
     */
    fun destroyBridge() {
        removeJavascriptInterface("androidApi")
        jsInterface.release()
        destroy()
    }

    private val appContext: Context

    override fun getAppContext() = appContext

    override fun sendCallback(callbackId: String, responseJson: String) {
        evalJsCallback(this, callbackId, responseJson)
    }

    fun registerJsMethod(jsMethod: JsMethod) {
        jsInterface.registerMethod(jsMethod)
    }

    private var loadingListener: OnLoadingListener? = null
    fun setLoadingListener(listener: OnLoadingListener) {
        loadingListener = listener
        this.chromeClient?.setLoadingListener(listener)
    }

    private var chromeClient: CustomWebChromeClient? = null

    private var navigatorListener: INavigatorChangedListener? = null

    fun setNavigatorChangedListener(listener: INavigatorChangedListener) {
        this.navigatorListener = listener
    }

    override fun onTitleChanged(title: CharSequence) {
        navigatorListener?.onTitleChanged(title)
    }

    override fun onActionBarChanged(actionBarUi: ActionBarUi) {
        navigatorListener?.onActionBarChanged(actionBarUi)
    }

    /**
     * A null client, or one that is not OnActivityForResult, leads to a page reload instead.
     */
    override fun onActivityResult(requestCode: Int, data: Intent) {
        if (chromeClient is OnActivityForResult) {
            (chromeClient as OnActivityForResult).onActivityResult(requestCode, data)
        } else {
            reload()
        }
    }

    companion object {

        /**
         * The wrapped context only feeds the WebView superclass; getAppContext still returns the
         * original.
         */
        fun wrapContext(context: Context): Context {
            // 仅在 API 21、22 上换成新配置的 Context
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                context.createConfigurationContext(Configuration())
            } else {
                context
            }
        }

    }
}
