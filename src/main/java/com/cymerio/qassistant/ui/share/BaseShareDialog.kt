/*
 * A full-screen dialog that shows a share card and lets the user share it to a WeChat mini program
 * or save it as an image. Subclasses supply the layout, bitmaps, title and mini-program path.
 * onCreateView inflates the layout and finds the standard views by id, and onActivityCreated
 * attaches the share and save handlers to those views. Each subscription is stored in one
 * CompositeDisposable, which onDestroy disposes. wxShareApi is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.cymerio.qassistant.ui.share

import android.Manifest
import android.graphics.Bitmap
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
import com.cymerio.component.user.IUserService
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.commonutil.util.saveBitmap
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dpToPx
import com.cymerio.framework.context.showToast
import com.cymerio.framework.lang.fileExists
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.share.WxShareApi
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

abstract class BaseShareDialog : BaseDialogFragment() {
    private var userService: IUserService? = null
    private var footerView: View? = null
    /**
     * Holds the path of the last write attempt. saveLocal skips writing while a file exists at
     * this path, and a failed write clears it so the next click tries again.
     */
    private var savedFilePath: String? = null
    private var avatarView: ImageView? = null
    private var qrcodeView: ImageView? = null
    private var nameView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var saveButton: View? = null
    private var shareButton: View? = null
    /**
     * Disposed once in onDestroy. RxJava disposes anything added after that point straight away.
     */
    private val disposables = CompositeDisposable()
    private val wxShareApi = WxShareApi()
    private val repository: ShareRepository = ShareRepository()
    /**
     * Center-crops the image, then rounds only the top corners with a 10dp radius converted to
     * pixels. It is applied to the optional R.id.shape background.
     */
    private val roundedTransformation = MultiTransformation<Bitmap>(
        CenterCrop(),
        RoundedCornersTransformation(
            RuntimeInfo.applicationContext.dpToPx(10f), 0,
            RoundedCornersTransformation.CornerType.TOP
        )
    )

    /**
     * Called at the end of onCreateView, after the standard view fields are assigned, so overrides
     * can replace them through the setters below.
     */
    protected open fun initViews(root: View) {

    }

    /**
     * onCreateView overwrites this field with findViewById, so a value set before that call is
     * lost.
     */
    fun setAvatarView(avatar: ImageView?) {
        this.avatarView = avatar
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setNameView(name: TextView?) {
        this.nameView = name
    }

    fun setQrcodeView(qrcode: ImageView?) {
        this.qrcodeView = qrcode
    }


    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Any view missing from the layout is null and is skipped.
     */
    protected fun bindUser(userInfo: ShareUser) {
        avatarView?.let {
            Glide.with(it).load(userInfo.avatar).into(it)
        }
        nameView?.text = userInfo.name
    }

    protected fun showQrcode(url: String) {
        qrcodeView?.let { Glide.with(it).load(url).into(it) }
    }

    /**
     * Becomes the webpageUrl of the mini-program object.
     */
    protected open fun getShareUrl(): String {
        return "https://www.app.example"
    }

    protected abstract fun getShareBitmap(): Bitmap?

    private fun getTransformation() = roundedTransformation

    protected fun getRepository(): ShareRepository {
        return repository
    }

    /**
     * The fallback share path, used when getShareBitmap returns null. The emitted bitmap is used
     * on the main thread as the thumbnail. With the default createBitmapSingle, this always
     * reaches the error branch and shows a toast.
     */
    private fun shareMiniProgram() {
         createBitmapSingle().observeOn(AndroidSchedulers.mainThread()).subscribe({
             KLog.d(TAG, "getMiniProgramObj $it")
             share2MiniProgram(buildMiniProgramObject(), getShareTitle(), it)
         }, {
             KLog.e(TAG, "onActivityCreated", it)
             showToast(R.string.tips_save_failed)
         }).let { addDisposable(it) }
    }

    /**
     * The default signals an error, so subclasses that rely on the fallback share path must
     * override this.
     */
    protected open fun createBitmapSingle(): Single<Bitmap> {
        return Single.error(NullPointerException("no share bitmap"))
    }

    protected abstract fun getLayoutId(): Int

    /**
     * A non-success result shows share_fail. A stream error is only logged.
     */
    private fun share2MiniProgram(miniProgram: WXMiniProgramObject, title: String, imageBitmap: Bitmap) {
        wxShareApi.shareMiniProgram(miniProgram = miniProgram,
            title = title,
            thumbBitmap = imageBitmap).subscribe({
                if (it.isSuccess()) {
                    KLog.i(TAG, "share2MiniProgram success")
                } else {
                    showToast(R.string.share_fail)
                }
            }, {
                KLog.e(TAG, "share2MiniProgram", it)
            }).let {
                addDisposable(it)
            }
    }

    /**
     * The save button calls this with the footer view.
     */
    protected abstract fun captureView(view: View) : Bitmap

    private fun buildMiniProgramObject(): WXMiniProgramObject {
        val miniProgram = WXMiniProgramObject().apply {
            userName = "YOUR_MINI_PROGRAM_ID"
            webpageUrl = getShareUrl()
            miniprogramType = 0
            path = getMiniProgramPath()
        }
        return miniProgram
    }

    protected abstract fun getMiniProgramPath(): String

    protected abstract fun getShareTitle(): String

    /**
     * A null manager makes this a no-op. TAG is used as the fragment tag.
     */
    fun show(fragmentManager: FragmentManager?) {
        fragmentManager ?: return
        super.show(fragmentManager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(getLayoutId(), container, false)
        // A tap anywhere on the root dismisses the dialog. The root fills the window, as set in
        // onActivityCreated.
        root.setOnClickListener { dismiss() }
        root.findViewById<ImageView>(R.id.shape)?.let {
            Glide.with(root)
                .load(R.drawable.bg_share)
                .transform(getTransformation())
                .into(it)
        }
        // Each lookup may return null when the layout lacks that id, and every later use goes
        // through a null check.
        avatarView = root.findViewById(R.id.avatar)
        nameView = root.findViewById(R.id.name)
        qrcodeView = root.findViewById(R.id.qrcode)
        progressBar = root.findViewById(R.id.progressBar)
        saveButton = root.findViewById(R.id.save)
        shareButton = root.findViewById(R.id.share)
        footerView = root.findViewById(R.id.footer)
        initViews(root)
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, so the style is set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.ShareDialogStyle)
        userService = ARouter.getInstance().navigation(IUserService::class.java)
        wxShareApi.register()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        // Stretches the window to full width and height.
        dialog?.window?.apply {
            attributes = attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        // A ready bitmap from getShareBitmap is shared directly. Otherwise the asynchronous
        // createBitmapSingle path is used.
        shareButton?.setOnClickListener {
            getShareBitmap()?.let { bitmap ->
                share2MiniProgram(
                    miniProgram = buildMiniProgramObject(),
                    title = getShareTitle(),
                    imageBitmap = bitmap
                )
            } ?: shareMiniProgram()
        }
        // Nothing happens when the layout has no R.id.footer.
        saveButton?.setOnClickListener {
            footerView?.let {
                val bitmap = captureView(it)
                saveLocal(bitmap)
            }
        }
    }

    /**
     * Passes the saved file to FileUtil.scanFile. Does nothing when no path is set.
     */
    private fun deleteSavedFile() {
        savedFilePath?.let {
            FileUtil.scanFile(context, File(it))
        }
    }

    /**
     * Creates the save directory if it is missing and names the file from the current time. It
     * records the path before writing, and returns whatever saveBitmap reports.
     */
    private fun saveBitmapToFile(bitmap: Bitmap): Boolean {
        val file = File(Constants.imageSaveDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmSS", Locale.US)
        val filePath = Constants.imageSaveDir + "/" + simpleDateFormat.format(Date()) + ".jpg"
        KLog.d(TAG, "_saveFile $filePath")
        savedFilePath = filePath
        return bitmap.saveBitmap(File(filePath), 100, Bitmap.CompressFormat.PNG)
    }

    /**
     * If the file from an earlier save still exists, this only shows the toast and returns.
     * Otherwise it asks for storage permission, which needs an attached activity because of !!.
     */
    private fun saveLocal(bitmap: Bitmap) {
        savedFilePath?.let {
            if (fileExists(it)) {
                showToast("保存成功")
                return
            }
        }
        RxPermissions(activity!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .doOnNext {
                // The write runs in doOnNext, before the subscriber sees the grant result, and
                // only when permission was granted.
                if (it) {
                    if (saveBitmapToFile(bitmap)) {
                        showToast("保存成功")
                        deleteSavedFile()
                    } else {
                        // Clearing the path stops the early-return check in saveLocal from
                        // matching a failed file.
                        savedFilePath = null
                        showToast("保存失败")
                    }
                }
            }.subscribe({ granted ->
                if (granted) {
                    KLog.d(TAG, "WRITE_EXTERNAL_STORAGE granted")
                } else {
                    KLog.i(TAG, "saveLocal WRITE_EXTERNAL_STORAGE not granted")
                    showToast("请先授权")
                }
            }, {
                // Errors from the permission request show the failure toast.
                showToast("保存失败")
            }).also {
                addDisposable(it)
            }
    }

    /**
     * The reverse of showProgress: restores the buttons and footer and hides the spinner.
     */
    protected open fun hideProgress() {
        progressBar?.visibility = View.GONE
        saveButton?.visibility = View.VISIBLE
        shareButton?.visibility = View.VISIBLE
        footerView?.visibility = View.VISIBLE
    }

    /**
     * Hides the action buttons and footer while the spinner is visible.
     */
    protected open fun showProgress() {
        progressBar?.visibility = View.VISIBLE
        saveButton?.visibility = View.GONE
        shareButton?.visibility = View.GONE
        footerView?.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with register in onCreate. Disposing here cancels any pending share or save
        // streams.
        wxShareApi.unregister()
        disposables.dispose()
    }

    companion object {
        private const val TAG = "BaseShareDialog"
    }
}
