/*
 * Shows an H5 page in a dialog and lets the user share it as a WeChat mini-program card or save a
 * screenshot of it locally. The companion factory reads the show URL and routes product-show pages
 * that carry a spuid to ShareGoodsDialog instead. Two ScreenshotWebViews work together:
 * showWebView displays the page, resizes to the ratio the page reports and enables the buttons on
 * its first screenshot, while shareWebView loads the share URL and is captured as the card image.
 * Share action id, spu id and report extras are all derived from the show URL's query parameters.
 */
package com.cymerio.howugo.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.goods.R
import com.cymerio.jsbridge.api.ILikeJsBridge
import com.cymerio.jsbridge.api.LikeJsBridgeHolder
import com.cymerio.jsbridge.module.GetToken
import com.cymerio.jsbridge.view.ScreenshotWebView
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.layout_share_html_dialog.*
import java.util.UUID

@Route(path = "/goods/shareH5")
internal class ShareHtmlDialog : BaseShareDialog(), ILikeJsBridge {
    companion object {
        /**
         * Picks the dialog type from the show URL. For example, a URL whose fragment is
         * /share/productShowUrl?spuid=12 becomes a path containing /share/productShowUrl with
         * spuid "12", so a ShareGoodsDialog is returned; a blank or missing spuid falls through to
         * ShareHtmlDialog.
         */
        fun createDialog(showH5Url: String, shareH5Url: String, wxMpTitle: String, wxMpPath: String, pageRatio : String = String.empty(),
                         isAutoShare : Boolean = false, luckyId: String? = null, fromTab: String? = null): BaseShareDialog {
            // '#' is replaced so a hash-routed page's path and query parse like a plain URL's.
            val uri = Uri.parse(showH5Url.replace("#", "fragment"))
            val path = uri.path
            if (path != null && path.contains("/share/productShowUrl")) {
                val spuId = uri.getQueryParameter("spuid")
                if (spuId?.isNotBlank() == true) {
                    return ShareGoodsDialog().apply {
                        arguments = Bundle().apply {
                            putString("showH5Url", showH5Url)
                            putString("shareH5Url", shareH5Url)
                            putString("wxMpTitle", wxMpTitle)
                            putString("wxMpPath", wxMpPath)
                            putString("ratio", pageRatio)  //比例
                            putBoolean("isAutoShare", isAutoShare)  //是否自动分享
                            putString("luckyId", luckyId)   //抽奖券id
                            putString("from_tab", fromTab)
                        }
                    }
                }
            }

            // Argument keys match the @Autowired names below, so ARouter injection copies them
            // into the fields.
            return ShareHtmlDialog().apply {
                arguments = Bundle().apply {
                    putString("showH5Url", showH5Url)
                    putString("shareH5Url", shareH5Url)
                    putString("wxMpTitle", wxMpTitle)
                    putString("wxMpPath", wxMpPath)
                    putString("ratio", pageRatio)
                    putBoolean("isAutoShare", isAutoShare)
                    putString("luckyId", luckyId)
                    putString("from_tab", fromTab)
                }
            }
        }
    }

    /**
     * Starts empty, so the applyRatio call in onBindView returns at once on the first bind.
     */
    private var lastRatio = String.empty()

    @Autowired(name = "showH5Url")
    @JvmField var showH5Url = String.empty()

    @Autowired(name = "shareH5Url")
    @JvmField var shareH5Url = String.empty()

    @Autowired(name = "wxMpTitle")
    @JvmField var wxMpTitle = String.empty()

    @Autowired(name = "wxMpPath")
    @JvmField var wxMpPath = String.empty()

    @Autowired(name = "isAutoShare")//是否自动分享
    @JvmField var isAutoShare = false

    @Autowired(name = "luckyId")
    @JvmField var luckId :String? = null //抽奖券id

    override fun getLayoutId(): Int = R.layout.layout_share_html_dialog

    private lateinit var mShowWebView: ScreenshotWebView

    override fun getShareTitle(): String = wxMpTitle

    var shareActionId : String? = null  //分享动作id
    /**
     * Prefers share_action, then shareActionId, then a random UUID. A blank share_action is not
     * null, so shareActionId is skipped and a UUID is used even if shareActionId is set.
     */
    override fun getShareAction(): String {
        val uri = Uri.parse(showH5Url.replace("#", "fragment"))
        shareActionId = uri.getQueryParameter("share_action")
        if (shareActionId == null) {
            shareActionId = uri.getQueryParameter("shareActionId")
        }
        if (shareActionId.isNullOrBlank()) {
            shareActionId = UUID.randomUUID().toString()
        }
        return shareActionId!!
    }

    /**
     * Screen height minus 150dp, used as the longest side a tall page may occupy.
     */
    private fun getContentWidth() = ScreenUtils.getScreenHeight() - dp2Px(context!!, 150f)

    override fun getAppContext(): Context? = context

    /**
     * Copies every query parameter of the show URL (missing values become empty), tags the action
     * and mirrors spuid into spu.
     */
    private fun reportLocalSave() {
        val uri = Uri.parse(showH5Url.replace("#", "fragment"))
        val params = uri.queryParameterNames.map {
            it to (uri.getQueryParameter(it) ?: "")
        }.toMap().toMutableMap()
        params["action"] = "LOCAL_SAVE_RESOURCES"
        if (params["spuid"] != null) {
            params["spu"] = params["spuid"]!!
        }
        ARouter.getInstance().navigation(IShareReportService::class.java).reportShareExtras(params)
    }

    /**
     * Same parameter copy as reportLocalSave, with the given share action id overriding any
     * share_action from the URL.
     */
    override fun reportShare(shareActionId: String) {
        val uri = Uri.parse(showH5Url.replace("#", "fragment"))
        val params = uri.queryParameterNames.map {
            it to (uri.getQueryParameter(it) ?: "")
        }.toMap().toMutableMap()
        params["share_action"] = shareActionId
        params["action"] = "SHARE_MINI_PROGRAM"
        if (params["spuid"] != null) {
            params["spu"] = params["spuid"]!!
        }
        ARouter.getInstance().navigation(IShareReportService::class.java).reportShareExtras(params)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Injection runs before super so the fields hold the arguments before the base class
        // builds the view.
        ARouter.getInstance().inject(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Auto share skips the display view: sizes shareWebView to at least 200x160dp when it has
        // not been laid out yet, clears dimensionRatio so the explicit size wins, captures it and
        // shares at once.
        if (isAutoShare) {
            //自动分享:直接截取分享webview并分享
            val width = if (shareWebView.width != 0) shareWebView.width else dp2Px(context!!, 200f)
            val height = if (shareWebView.height != 0) shareWebView.height else dp2Px(context!!, 160f)
            shareWebView.layoutParams.width = width
            shareWebView.layoutParams.height = height
            (shareWebView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = null
            shareWebView.requestScreenshot(width, height, object : ScreenshotWebView.OnScreenshotCallback {
                override fun onScreenshot(bitmap: Bitmap) {
                    shareMiniProgram(bitmap, true)
                }

                override fun onRatio(ratio: String) {
                }
            })
        } else {
            // Both buttons stay disabled until the show view's first screenshot arrives through
            // the callback set in onBindView.
            share2WxBtn?.isEnabled = false
            saveLocalBtn?.isEnabled = false
            saveLocalBtn?.setOnClickListener {
                // Replaces the show view's callback, so the next screenshot it delivers is saved
                // and reported instead of re-enabling the buttons.
                mShowWebView.setCallback(object : ScreenshotWebView.OnScreenshotCallback {
                    override fun onScreenshot(bitmap: Bitmap) {
                        saveLocal(bitmap)
                        val spuId = getSpuId()
                        // A spu id of 0 means the URL has none, so no goods report is sent.
                        if (spuId != 0) {
                            ARouter.getInstance().navigation(IShareReportService::class.java).shareGoodsReport(spuId)
                        }
                        reportLocalSave()
                    }

                    override fun onRatio(ratio: String) {
                        applyRatio(mShowWebView, ratio)
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        // Bridges are torn down before the base class destroys the view.
        showWebView.destroyBridge()
        shareWebView.destroyBridge()
        super.onDestroyView()
    }

    override fun onBindView(root: View) {
        super.onBindView(root)
        if(isAutoShare){    //自动分享则隐藏掉展示webview
            root.findViewById<View>(R.id.showWebContainer).visibility = View.GONE
        }
        else{
            val webView = root.findViewById<ScreenshotWebView>(R.id.showWebView)
            applyRatio(webView, lastRatio)
            webView.setCallback(object : ScreenshotWebView.OnScreenshotCallback {
                override fun onScreenshot(bitmap: Bitmap) {
                    showContent()
                    saveLocalBtn?.isEnabled = true
                    share2WxBtn?.isEnabled = true
                }

                override fun onRatio(ratio: String) {
                    applyRatio(mShowWebView, ratio)
                }
            })
            webView.loadUrl(showH5Url)
            mShowWebView = webView
            // Exposes the GetToken JS method to the page, with this dialog as the bridge holder.
            val holder = LikeJsBridgeHolder(this)
            mShowWebView.registerJsMethod(GetToken().apply { this.holder = holder })
        }
        // The share view is loaded in both modes, since every share captures it.
        root.findViewById<ScreenshotWebView>(R.id.shareWebView).loadUrl(shareH5Url)
    }

    /**
     * Parses "w:h" into h/w. "3:4" gives 1.333; a malformed string, three parts or a zero side
     * gives 0.
     */
    private fun parseRatio(ratio: String): Float {
        val items = ratio.split(":").map { it.toIntOrZero() }
        if (items.size != 2 || items.first() * items[1] == 0) return 0f
        return items[1] * 1f / items.first()
    }

    /**
     * Compares the page's height/width ratio with the box available on screen. With a 1080x2340
     * screen at density 3, the box is 1890/855 ≈ 2.21, so "9:16" (1.78) is not tall and "1:3"
     * (3.0) is.
     */
    private fun isTallRatio(ratio: String): Boolean {
        val ratioValue = parseRatio(ratio)
        val screenRatio = getContentWidth() * 1f / (ScreenUtils.getScreenWidth() - dp2Px(context!!, 75f))
        return screenRatio < ratioValue
    }

    /**
     * Blank, unchanged or unparseable ratios leave the view as it is.
     */
    private fun applyRatio(view: ScreenshotWebView, ratio: String?) {
        if (ratio.isNullOrBlank() || ratio == lastRatio) return
        val realRatio = parseRatio(ratio)
        if (realRatio <= 0) return
        // A tall page takes the full height budget and shrinks its width: budget 1890 at ratio 3
        // gives width 630.
        if (isTallRatio(ratio)) {
            val contentWidth = getContentWidth()
            view.layoutParams.width = (contentWidth / (realRatio)).toInt()
            view.layoutParams.height = contentWidth
            (view.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = null
        } else {
            // Otherwise width is kept and height follows it: width 855 at "3:4" gives height 1140.
            view.layoutParams.width = view.width
            view.layoutParams.height = (view.width * (realRatio)).toInt()
            (view.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = null
        }
        view.requestLayout()
    }

    override fun reload() {
        mShowWebView.loadUrl(showH5Url)
    }

    @SuppressLint("InflateParams")
    override fun loadBitmap(): Single<Bitmap> {
        //截取分享webview的图片
        val subject = PublishSubject.create<Bitmap>()
        // The screenshot is requested only when subscribed. PublishSubject registers its observer
        // after calling onSubscribe, so an emission made synchronously here would be lost; posting
        // defers onNext until the observer is registered. firstOrError turns the stream into a
        // Single.
        return subject.doOnSubscribe {
            var shareViewWidth = shareWebView.width
            if (shareViewWidth == 0) {
                shareViewWidth = dp2Px(context!!, 200f)
            }
            var shareViewHeight = shareWebView.height
            if (shareViewHeight == 0) {
                shareViewHeight = dp2Px(context!!, 160f)
            }
            shareWebView
                .requestScreenshot(shareViewWidth, shareViewHeight, object : ScreenshotWebView.OnScreenshotCallback {
                    override fun onScreenshot(bitmap: Bitmap) {
                        shareWebView
                            .post {
                                subject.onNext(bitmap)
                                subject.onComplete()
                            }
                    }

                    override fun onRatio(ratio: String) {
                    }
                })
        }.firstOrError()
    }

    /**
     * Missing or blank spuid yields 0; otherwise the toIntOrZero value of the parameter.
     */
    override fun getSpuId(): Int = Uri.parse(showH5Url.replace("#", "fragment")).getQueryParameter("spuid")?.takeIf {
        it.isNotBlank()
    }?.toIntOrZero() ?: 0

    /**
     * Appends with '&', so wxMpPath must already contain a query string. For example,
     * "pages/a?x=1" becomes "pages/a?x=1&shareid=<uid>&shareActionId=<id>".
     */
    override fun getMiniProgramPath(shareActionId: String): String {
        return "$wxMpPath&shareid=${LoginUtil.lastUid}&shareActionId=$shareActionId"
    }

    /**
     * Responses to bridge calls are not forwarded anywhere by this dialog.
     */
    override fun sendCallback(callbackId: String, responseJson: String) {
    }
}
