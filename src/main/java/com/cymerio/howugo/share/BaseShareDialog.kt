/*
 * Shows a share card with the user's avatar, nickname and QR code, and lets the user either send
 * it as a WeChat mini-program share or save a screenshot of the card to the pictures folder.
 * Subclasses supply the layout, title, path and action, and may bind extra views in onBindView.
 * The base class finds the shared views by fixed ids in onCreateView, wires their clicks in
 * onActivityCreated and drops them in onDestroyView. Each share gets a fresh UUID that links the
 * WeChat message to the report sent through IShareReportService. Rx subscriptions go into one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.cymerio.howugo.share

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.cymerio.Constants
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.share.IShareReportService
import com.cymerio.component.user.IUserService
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.commonutil.util.saveToFile
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.fileExists
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.CommonPref
import com.cymerio.goods.R
import com.cymerio.share.WxShareApi
import com.cymerio.widget.toast.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The layout must contain a topBg ImageView inside the roundBg view, because captureView uses
 * topBg without a null check.
 */
abstract class BaseShareDialog : BaseDialogFragment() {

    /**
     * Registered in onCreate and unregistered in onDestroy, so shares only work while the fragment
     * exists.
     */
    private val wxShareApi = WxShareApi()
    val repository = ShareRepository()
    var qrcodeImg: ImageView? = null
    var avatarImg: ImageView? = null
    var nickTv: TextView? = null
    private var progressBar: ProgressBar? = null
    var share2WxBtn: View? = null
        private set
    var saveLocalBtn: View? = null
        private set
    private var userService: IUserService? = null
    private var roundBgView: View? = null
    /**
     * Set before each write attempt and cleared when the write fails. While it points to an
     * existing file, saveLocal reports success without writing again.
     */
    private var savedFilePath: String? = null

    private val disposables = CompositeDisposable()

    abstract fun getLayoutId(): Int

    /**
     * clear() disposes every pending share, save and load subscription, so their callbacks stop
     * touching this dialog after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        wxShareApi.unregister()
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    /**
     * Runs on every view teardown, so late callbacks see null views and skip them through the ?.
     * calls. Subclasses that add views should override this and call super.
     */
    open fun releaseViews() {
        qrcodeImg = null
        avatarImg = null
        nickTv = null
        progressBar = null
        share2WxBtn = null
        saveLocalBtn = null
        roundBgView = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is stretched to MATCH_PARENT in both directions, so the root view fills the
        // screen and a tap on it dismisses the dialog.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.apply {
            attributes.let {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.MATCH_PARENT
                attributes = it
            }
        }
        // A bitmap that is ready now is shared at once; otherwise shareAsyn waits for loadBitmap.
        share2WxBtn?.setOnClickListener {
            val bitmap = getShareBitmap()
            if (bitmap != null) {
                shareMiniProgram(bitmap)
            } else {
                shareAsyn()
            }
        }
        saveLocalBtn?.setOnClickListener {
            // Only the roundBg card is captured, not the full-screen root. Nothing happens if the
            // layout has no roundBg.
            roundBgView?.let { rootView ->
                saveLocal(captureView(rootView))
                // With the default spu id of -1, the bitmap is still saved but neither report is
                // sent.
                if (getSpuId() != -1) {
                    ARouter.getInstance().navigation(IShareReportService::class.java)
                        .shareGoodsReport(getSpuId())

                    ARouter.getInstance().navigation(IShareReportService::class.java)
                        .reportShareExtras(
                            mapOf(
                                "action" to "LOCAL_SAVE_RESOURCES",
                                "spu" to getSpuId().toString(),
                                "zcid" to String.empty(),
                                "share_action" to getShareAction(),
                                "from_tab" to (activity?.intent?.getStringExtra("from_tab")
                                    ?: ""),
                            )
                        )
                }
            }
        }
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun bindUserInfo(userInfo: ShareUser) {
        avatarImg?.let {
            Glide.with(it)
                .load(userInfo.avatar)
                .into(it)
        }
        nickTv?.text = userInfo.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NO_TITLE, R.style.CustomBgDialog)
        userService = ARouter.getInstance().navigation(IUserService::class.java)
        wxShareApi.register()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(getLayoutId(), container, false)
        rootView.setOnClickListener { dismissAllowingStateLoss() }
        // topBg is optional here, but captureView requires it.
        rootView.findViewById<ImageView>(R.id.topBg)?.let {
            Glide.with(rootView).load(R.drawable.share_title).transform(transformation)
                .into(it)
        }
        avatarImg = rootView.findViewById(R.id.avatarImg)
        nickTv = rootView.findViewById(R.id.nickTv)
        qrcodeImg = rootView.findViewById(R.id.qrcodeImg)
        progressBar = rootView.findViewById(R.id.progressBar)
        share2WxBtn = rootView.findViewById(R.id.share2Wx)
        saveLocalBtn = rootView.findViewById(R.id.save2Local)
        roundBgView = rootView.findViewById(R.id.roundBg)
        // Runs after all base view fields are set, so subclasses can rely on them.
        onBindView(rootView)
        return rootView
    }

    open fun onBindView(rootView: View) {

    }

    /**
     * 将控件绘制到bitmap中
     */
    open fun captureView(view: View): Bitmap {
        // Draws with a solid background and the plain title image instead of the rounded Glide
        // result, then restores both. The view must already be laid out: a width or height of 0
        // makes createBitmap throw.
        view.setBackgroundResource(R.color.windowBgColor)
        val topBg = view.findViewById<ImageView>(R.id.topBg)
        topBg.setImageResource(R.drawable.share_title)
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // recover
        Glide.with(view).load(R.drawable.share_title).transform(transformation)
            .into(topBg)
        view.setBackgroundResource(R.drawable.shape_white_10_bg)
        return bitmap
    }

    private fun notifyGallery() {
        savedFilePath?.let {
            FileUtil.refreshGallery(context, File(it))
        }
    }

    /**
     * Default signals an error, so subclasses without getShareBitmap must
     * override this or shareAsyn will hit its error branch.
     */
    open fun loadBitmap(): Single<Bitmap> {
        return Single.error(NullPointerException("no share bitmap"))
    }

    /**
     * Same choice as the share button, except the dialog dismisses itself once the share finishes,
     * whether it worked or not.
     */
    fun shareDefault() {
        val bitmap = getShareBitmap()
        if (bitmap != null) {
            shareMiniProgram(bitmap, true)
        } else {
            shareAsyn(true)
        }
    }

    /**
     * Once a saved file exists, a later call ignores the new bitmap and only shows the success
     * toast.
     */
    fun saveLocal(bitmap: Bitmap) {
        val path = savedFilePath
        if (path != null && fileExists(path)) {
            toast("保存成功")
            return
        }
        // The fragment must be attached, or the !! throws.
        RxPermissions(activity!!)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .doOnNext {
                // The file write happens in doOnNext, so it runs only when permission is granted.
                // The subscriber below only logs, or asks the user to grant permission.
                if (it) {
                    val success = saveBitmapToFile(bitmap)
                    if (success) {
                        toast("保存成功")
                        // 通知相册更新
                        notifyGallery()
                    } else {
                        savedFilePath = null
                        toast("保存失败")
                    }
                }
            }
            .subscribe({
                if (it) {
                    KLog.debug(TAG, "WRITE_EXTERNAL_STORAGE granted")
                } else {
                    KLog.info(TAG, "saveLocal WRITE_EXTERNAL_STORAGE not granted")
                    toast("请先授权文件读写权限")
                }
            }, {
                // An error from the permission stream or from the save itself ends up here.
                toast("保存失败")
            }).let(::addDisposable)
    }

    /**
     * The thread loadBitmap runs on is up to the subclass; the result is moved to the main thread
     * before sharing. A failure only logs and shows the hold-on toast.
     */
    fun shareAsyn(dismissAfter: Boolean = false) {
        loadBitmap()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.debug(TAG, "getMiniProgramObj $it")
                shareMiniProgram(it, dismissAfter)
            }, {
                KLog.error(TAG, "shareAsyn", it)
                toast(R.string.hold_on_please)
            })
            .let(::addDisposable)
    }

    /**
     * The SDK call runs on the io scheduler, and the result is handled on the main thread. With
     * dismissAfter the dialog closes on success, on a failed result and on an error, but only a
     * failed result shows a toast.
     */
    private fun share2MiniProgram(
        miniProgram: WXMiniProgramObject,
        title: String,
        bitmap: Bitmap,
        dismissAfter: Boolean
    ) {
        wxShareApi.shareMiniProgram(miniProgram, title, bitmap = bitmap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess) {
                    if (dismissAfter) {
                        dismissAllowingStateLoss()
                    }
                    KLog.info(TAG, "share2MiniProgram success")
                } else {
                    toast(R.string.share_failed)
                    if (dismissAfter) {
                        dismissAllowingStateLoss()
                    }
                }
            }, {
                KLog.error(TAG, "share2MiniProgram", it)
                if (dismissAfter) {
                    dismissAllowingStateLoss()
                }
            })
            .let(::addDisposable)
    }


    /**
     * Does nothing once releaseViews has nulled qrcodeImg.
     */
    fun loadQrcode(url: String) {
        qrcodeImg?.let { img ->
            Glide.with(img).load(url).into(img)
        }
    }

    open fun getWebpageUrl(): String = "https://www.sharesite.example"
    abstract fun getMiniProgramPath(shareId: String): String
    abstract fun getShareTitle(): String
    abstract fun getShareAction(): String
    /**
     * -1 means no goods item, and it turns off the save-local reports.
     */
    open fun getSpuId(): Int = -1
    open fun getShareBitmap(): Bitmap? = null

    /**
     * The report is sent right after the share starts, without waiting for the WeChat result, so
     * it is sent even if the share later fails.
     */
    fun shareMiniProgram(bitmap: Bitmap, dismissAfter: Boolean = false) {
        val shareId = UUID.randomUUID().toString()
        share2MiniProgram(
            buildMiniProgramObj(shareId),
            getShareTitle(),
            bitmap,
            dismissAfter
        )
        reportShare(shareId)
    }

    /**
     * Tags the report with the same shareId given to getMiniProgramPath, so the report can be
     * matched with the shared path.
     */
    open fun reportShare(shareActionId: String) {
        ARouter.getInstance().navigation(IShareReportService::class.java)
            .reportShareExtras(
                mapOf(
                    "action" to "SHARE_MINI_PROGRAM",
                    "spu" to getSpuId().toString(),
                    "zcid" to String.empty(),
                    "share_action" to shareActionId,
                    "from_tab" to (activity?.intent?.getStringExtra("from_tab") ?: ""),
                )
            )
    }

    /**
     * The webpage URL is the fallback link for clients that cannot open mini programs.
     */
    private fun buildMiniProgramObj(shareId: String): WXMiniProgramObject {
        val webpageUrl = getWebpageUrl()
        val path = getMiniProgramPath(shareId)
        val miniProgram = WXMiniProgramObject()
        miniProgram.userName = "YOUR_MINI_PROGRAM_ID"
        miniProgram.webpageUrl = webpageUrl // 兼容低版本的网页链接
        miniProgram.miniprogramType = getMiniProgramType()
        miniProgram.path = path
        return miniProgram
    }

    /**
     * Debug builds read the "mini_program" pref, which is 0 when unset, so testers can pick the
     * target build. Release builds always use the release type.
     */
    fun getMiniProgramType(): Int {
        return if (RuntimeInfo.debug) {
            CommonPref.getInstance().getIntOrDefault("mini_program", 0)
        } else {
            WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        }
    }

    /**
     * showContent and showLoading toggle the same four views in opposite ways.
     */
    open fun showContent() {
        progressBar?.visibility = View.GONE
        share2WxBtn?.visibility = View.VISIBLE
        saveLocalBtn?.visibility = View.VISIBLE
        roundBgView?.visibility = View.VISIBLE
    }

    open fun showLoading() {
        progressBar?.visibility = View.VISIBLE
        share2WxBtn?.visibility = View.GONE
        saveLocalBtn?.visibility = View.GONE
        roundBgView?.visibility = View.GONE
    }

    /**
     * 截图的顶部圆角
     */
    val transformation =
        MultiTransformation<Bitmap>(
            CenterCrop(),
            RoundedCornersTransformation(
                RuntimeInfo.getAppContext().dp2Px(10f),
                0,
                RoundedCornersTransformation.CornerType.TOP
            )
        )

    /**
     * The file name comes from the current time, in the shared pictures directory, which is
     * created if missing. The path is recorded before writing, which lets saveLocal clear it if
     * the write fails.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): Boolean {
        val root = File(Constants.instance.getPicturesPath())
        if (!root.exists()) {
            root.mkdirs()
        }
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmSS", Locale.US)
        val date = dateFormat.format(Date())
        val path = Constants.instance.getPicturesPath() + "/" + date + ".jpg"
        KLog.debug(TAG, "_saveFile $path")
        savedFilePath = path
        return bitmap.saveToFile(File(path), 100, Bitmap.CompressFormat.PNG)
    }

    /**
     * A null manager shows nothing. The TAG doubles as the fragment tag.
     */
    fun showDialog(fragmentManager: FragmentManager?) {
        fragmentManager?.let {
            super.show(it, TAG)
        }
    }

    companion object {
        private const val TAG = "BaseShareDialog"
    }
}
