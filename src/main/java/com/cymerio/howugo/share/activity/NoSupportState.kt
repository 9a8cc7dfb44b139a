/*
 * Handles goods that have no native card. The dialog content is replaced by an HTML share dialog
 * built from the dialog's own arguments. The share image comes from a web page loaded in an
 * invisible ScreenshotWebView that is attached to parent. The page can report an aspect ratio, and
 * the web view is resized to it before the screenshot is emitted. Disposing the stream posts
 * cleanup that tears down the bridge and detaches the web view.
 */
package com.cymerio.howugo.share.activity

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cymerio.api.UriProvider
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.howugo.share.GoodsShareResp
import com.cymerio.howugo.share.ShareGoodsDialog
import com.cymerio.howugo.share.ShareHtmlDialog
import com.cymerio.jsbridge.api.ILikeJsBridge
import com.cymerio.jsbridge.api.JsMethod
import com.cymerio.jsbridge.api.LikeJsBridgeHolder
import com.cymerio.jsbridge.module.GetToken
import com.cymerio.jsbridge.view.ScreenshotWebView
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class NoSupportState : IGoodsState {
    override fun renderContent(
        parent: ViewGroup,
        dialog: ShareGoodsDialog,
        shareResp: GoodsShareResp
    ) {
        KLog.info(TAG, "applyGoodsInfo ")
        // Missing arguments, or a null arguments bundle, become empty strings or false, so
        // createDialog always gets non-null values.
        val showH5Url = dialog.arguments?.getString("showH5Url").orEmpty()
        val shareH5Url = dialog.arguments?.getString("shareH5Url").orEmpty()
        val wxMpTitle = dialog.arguments?.getString("wxMpTitle").orEmpty()
        val wxMpPath = dialog.arguments?.getString("wxMpPath").orEmpty()
        val ratio = dialog.arguments?.getString("ratio").orEmpty()
        val isAutoShare = dialog.arguments?.getBoolean("isAutoShare") ?: false
        val luckyId = dialog.arguments?.getString("luckyId") ?: ""
        // The current dialog is dismissed before the replacement is shown through the same
        // fragment manager.
        dialog.dismissAllowingStateLoss()
        ShareHtmlDialog.createDialog(showH5Url, shareH5Url, wxMpTitle, wxMpPath, ratio, isAutoShare, luckyId)
            .showDialog(dialog.fragmentManager!!)
    }

    override fun getContentBitmap(
        parent: ViewGroup,
        shareResp: GoodsShareResp,
        shareActionId: String
    ): Observable<Bitmap> {
        // Declared outside create so that the doOnDispose block can still reach the web view
        // created inside it.
        var webView: ScreenshotWebView? = null
        return Observable.create<Bitmap> { emitter ->
            val ctx = parent.context
            val web = ScreenshotWebView(ctx)
            val method: JsMethod = GetToken()
            // Only getAppContext does anything: it returns the web view's context. Callbacks and
            // reload are ignored.
            method.holder = LikeJsBridgeHolder(object : ILikeJsBridge {
                override fun getAppContext(): Context {
                    return (web.context)
                }

                override fun sendCallback(callbackId: String, responseJson: String) {

                }

                override fun reload() {

                }

            })
            web.registerJsMethod(method)

            webView = web
            val url = UriProvider.getH5Url() +
                "/share/productShowUrl?spuid=${shareResp.spuinfo.spuid
                }&shareActionId=$shareActionId&share_action=$shareActionId"
            web.loadUrl(url)
            //初始的图片长宽比例
            val screenWidth = ScreenUtils.getScreenWidth().toFloat()
            val width = screenWidth.toInt()
            // Starts at the default 75:109 ratio. A 1080-wide screen gives 1080 / 75 * 109 =
            // 1569.6, which is truncated to 1569.
            val height = (screenWidth / 75 * 109).toInt()
            parent.addView(web, FrameLayout.LayoutParams(width, height))
            web.visibility = View.INVISIBLE
            // onScreenshot emits the bitmap and then completes, so the stream carries at most one
            // bitmap. onRatio resizes only for a non-blank ratio other than the default the view
            // already has.
            web.requestScreenshot(width, height, object : ScreenshotWebView.OnScreenshotCallback {
                override fun onScreenshot(bitmap: Bitmap) {
                    emitter.onNext(bitmap)
                    emitter.onComplete()
                }

                override fun onRatio(ratio: String) {
                    if (ratio.isNotBlank() && ratio != "75:109") {
                        applyRatio(web, ratio)
                    }
                }
            })
        }.observeOn(Schedulers.io())
            .doOnDispose {
                // post queues the teardown on the web view's own thread, because disposal can
                // happen on an io thread.
                webView?.post {
                    webView?.let { web ->
                        web.destroyBridge()
                        // 记得从界面上删除
                        (web.parent as? ViewGroup)?.removeView(web)
                    }
                }
            }
    }

    /**
     * Example on a 1080×1920 screen, where getScreenWidth returns 1920. For ratio "1:2",
     * ratioValue is 2 and the test is true, so the view becomes 960 wide and 1920 high. For "4:3",
     * ratioValue is 0.75 and the test is false, so the width is kept and the height becomes width
     * × 0.75. An unparsable ratio gives 0 and changes nothing.
     */
    private fun applyRatio(w: ScreenshotWebView, ratio: String) {
        val ratioValue = parseRatio(ratio)
        if (ratioValue > 0) {
            if (isRatioWiderThanScreen(ratio)) {
                // 比屏幕的宽高比更宽，那么使用 高计算
                val width = getScreenWidth()
                w.layoutParams.width = (width / ratioValue).toInt()
                w.layoutParams.height = width
            } else {
                w.layoutParams.width = w.width
                w.layoutParams.height = (w.width * ratioValue).toInt()
            }
            w.requestLayout()
        }
    }

    private fun isRatioWiderThanScreen(ratio: String): Boolean {
        val ratioValue = parseRatio(ratio)
        // Compares the screen's height-to-width ratio with the parsed height/width. On 1080×1920,
        // 1.78 < 2 is true for "1:2".
        return getScreenWidth() * 1f / (ScreenUtils.getScreenWidth()) < ratioValue
    }

    private fun parseRatio(value: String): Float {
        // 解析 宽:高 格式的比例，返回 高/宽
        val sp = value.split(":")
        val result = sp.map { it.toIntOrZero() }
        // "75:109" gives 109 / 75 ≈ 1.453. "abc", "3:4:5" and "0:5" all return 0: either there is
        // not exactly two parts, or a side is zero.
        if (result.size == 2 && result.first() * result[1] != 0) {
            return result[1] * 1f / result.first()
        }
        return 0f
    }

    /**
     * Returns the screen height; applyRatio sizes the view against this value.
     */
    private fun getScreenWidth() = ScreenUtils.getScreenHeight()

    override fun getMiniProgramBitmap(context: Context, shareResp: GoodsShareResp): Single<Bitmap> {
        // No mini program cover for this state; the Single fails, since it cannot carry null.
        return Single.error(NullPointerException("no mini program cover"))
    }

    companion object {
        private const val TAG = "NoSupportState"
    }
}
