/*
 * Extends the JS-bridge WebView so that, after a page finishes loading, it reads
 * window.showUrlRatio from the page, resizes its own height to the rendered content, and after a
 * delay draws itself into a bitmap for the registered OnScreenshotCallback. requestScreenshot or
 * setCallback supply the callback, and requestScreenshot can also supply a capture size. If a
 * capture has already run for the current page, those calls capture at once instead of waiting.
 * onPageStarted clears that state, so a new load waits for its own finish path. onRatio fires only
 * when the ratio differs from the last one seen.
 */
package com.cymerio.jsbridge.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.cymerio.jsbridge.JsBridgeWebView

/**
 * 带JS桥接的WebView, 对整个页面截屏
 */
class ScreenshotWebView : JsBridgeWebView {
    /**
     * onRatio receives the decoded value of window.showUrlRatio, and onScreenshot receives each
     * captured bitmap.
     */
    interface OnScreenshotCallback {
        fun onScreenshot(b: Bitmap)
        fun onRatio(value: String)
    }

    // 加载页面
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        KLog.info("ScreenshotWebView", "loadUrl $url")
    }

    private var callback: OnScreenshotCallback? = null

    /**
     * Replaces any earlier callback and keeps captureWidth and captureHeight from a previous
     * requestScreenshot.
     */
    fun setCallback(callback: OnScreenshotCallback) {
        this.callback = callback
        // 页面已就绪时直接截图
        if (ready) {
            callback.onScreenshot(captureBitmap())
        }
    }

    /**
     * Becomes true only after a scheduled capture has run and is reset in onPageStarted; it
     * decides whether setCallback and requestScreenshot capture at once.
     */
    private var ready = false

    private var captureWidth: Int = 0
    private var captureHeight: Int = 0
    /**
     * A repeated ratio skips onRatio and the extra post.
     */
    private var lastRatio: String? = null

    // 适应页面高度
    fun resizeToContent() {
        // contentHeight is in CSS pixels, so it is scaled by density to compare with the view
        // height; for example, 800 × 2.75 gives 2200 px.
        val webContentHeight = (contentHeight * resources.displayMetrics.density).toInt()
        KLog.debug(
            "ScreenshotWebView",
            "onPageFinished contentHeight:$webContentHeight height:$height"
        )
        // A re-layout happens only on a change, so calling this again at the right height does
        // nothing.
        if (webContentHeight != height) {
            // Width is pinned to the current measured width, so only the height follows the
            // content.
            layoutParams.width = width
            layoutParams.height = webContentHeight
            layoutParams.let {
                if (it is ConstraintLayout.LayoutParams) {
                    // Any aspect ratio is dropped, so the explicit width and height are used.
                    it.dimensionRatio = null
                }
            }

            requestLayout()
        }
    }

    /**
     * The view must be laid out with a non-zero size here, since Bitmap.createBitmap rejects zero
     * dimensions.
     */
    fun captureBitmap(): Bitmap {
        // A zero size means requestScreenshot gave none, so the current view size is used for
        // this capture.
        val w = if (captureWidth == 0) width else captureWidth
        val h = if (captureHeight == 0) height else captureHeight
        // RGB_565 has no alpha and uses 2 bytes per pixel; for example, 1080 × 2200 takes
        // 4,752,000 bytes.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        draw(canvas)
        setBackgroundColor(Color.parseColor("#E80017"))
        return bitmap
    }

    /**
     * 对页面进行截屏
     * @param callback 页面加载完成会回调, 用于截屏
     */
    fun requestScreenshot(width: Int, height: Int, callback: OnScreenshotCallback) {
        // Either dimension may be 0, and captureBitmap then falls back to the view size for that
        // dimension alone.
        captureWidth = width
        captureHeight = height
        this.callback = callback

        // 页面已就绪时直接截图
        if (ready) {
            callback.onScreenshot(captureBitmap())
        }
    }

    constructor(context: Context) : super(context) {
        initWebView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initWebView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // All page-finish handling goes through the WebViewClient set below.
        webChromeClient = null
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // 获取比例动态加载
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Waits 500 ms before reading the ratio, and the capture waits another 500 ms,
                    // so a screenshot arrives at least about one second after onPageFinished.
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            // The result arrives JSON-encoded, so a JS string comes back quoted
                            // and an undefined value comes back as the text null.
                            evaluateJavascript("javascript:window.showUrlRatio", object : ValueCallback<String> {
                                override fun onReceiveValue(value: String) {
                                    // Gson strips the JSON quoting, and the literal null decodes
                                    // to null.
                                    val v = GsonUtils.instance.fromJson(value, String::class.java)
                                    KLog.info("ScreenshotWebView","onPageFinished showUrlRatio:$v")
                                    // With a missing or blank ratio, onRatio is not called and the
                                    // flow goes straight to resizing and capture.
                                    if (v == null || v.isBlank()) {
                                        resizeToContent()
                                        scheduleCapture(500)
                                        return
                                    }

                                    if (lastRatio != v) {
                                        lastRatio = v
                                        callback?.onRatio(v)
                                        // Posting runs the resize in a later UI-thread message,
                                        // after onRatio has returned.
                                        view.post(object : Runnable {
                                            override fun run() {
                                                resizeToContent()
                                                scheduleCapture(500)
                                            }
                                        })
                                    } else {
                                        resizeToContent()
                                        scheduleCapture(500)
                                    }
                                }
                            })
                        }
                    }, 500)
                } else {
                    loadUrl("console.log('LaikeReturnJson:' + javascript:window.showUrlRatio)");
                    // Below KITKAT, evaluateJavascript is unavailable, so no ratio result is
                    // received here and onRatio never fires.
                    resizeToContent()
                    scheduleCapture(500)
                }

                KLog.info("ScreenshotWebView", "onPageFinished $url")
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // A new load makes callers wait for this page's own capture.
                ready = false
                KLog.info("ScreenshotWebView", "onPageStarted $url")
            }
        }
    }

    /**
     * Each call posts its own runnable, so several page finishes queue several captures. With no
     * callback set, ready is still marked, and a later setCallback then captures at once.
     */
    fun scheduleCapture(delay: Long) {
        postDelayed(object : Runnable {
            override fun run() {
                callback?.onScreenshot(captureBitmap())
                ready = true
            }
        }, delay)
    }
}
