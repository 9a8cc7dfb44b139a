/*
 * Shows a bottom sheet for one picture, with actions to save it to the gallery, send it through
 * SystemShare once WeChat is found installed, pass "save all" to a host listener, or cancel. The
 * arguments from newInstance are copied into the @Autowired fields by ARouter injection in
 * onCreate, so those fields hold real values only after that call. Save and share both start from
 * a JPEG written to the external cache Temp folder. That JPEG is either a poster from
 * IArticleLibraryService when isBigQrcode is set, or the first image URL loaded through Glide.
 * Both flows report to IShareReportService on success and keep their subscriptions in disposables,
 * which onDestroy clears.
 */
package com.cymerio.seeding.ui.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.component.seeding.IArticleLibraryService
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.commonutil.util.BitmapUtil
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.widget.toast.toast
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.isInstall
import com.cymerio.framework.share.SystemShare
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.repository.SeedingRepository
import com.cymerio.seeding.utils.Constants
import com.cymerio.share.WxShareApi
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

class PicMenuDialogFragment : BaseDialogFragment() {
    /**
     * Looked up first on the parent fragment and then on the hosting activity; if neither
     * implements it, the "save all" click only dismisses the dialog.
     */
    interface OnClickMenuListener {
        /**
         * @param type 1: 保存全部
         */
        fun onClickMenu(type: Int)
    }

    companion object {
        /**
         * imgUrls is always stored as a list, empty when none are given, so the goodsImgUrls
         * argument is present whenever the fragment is built here.
         */
        fun newInstance(imgUrls: List<String> = emptyList(), spuIds: String, articleId: String, isBigQrcode: Boolean = false): PicMenuDialogFragment {
            val fragment = PicMenuDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("spuIds", spuIds)
                putString("articleId", articleId)
                putBoolean("isBigQrcode", isBigQrcode)
                putStringArrayList("goodsImgUrls", ArrayList<String>().also {
                    if (imgUrls.isNotEmpty()) {
                        it.addAll(imgUrls)
                    }
                })
            }
            return fragment
        }
    }

    @Autowired(name = "spuIds")
    @JvmField
    var spuIds: String? = null

    /**
     * Only the first comma-separated id counts: "12,34" gives 12. The first part goes through
     * toIntOrZero, and a null spuIds gives 0.
     */
    val spuId
        get() = spuIds?.split(",")?.first()?.toIntOrZero() ?: 0

    @Autowired(name = "articleId")
    @JvmField
    var articleId: String? = null

    @Autowired(name = "isBigQrcode")
    @JvmField
    var isBigQrcode: Boolean = false

    @Autowired(name = "goodsImgUrls")
    @JvmField
    var imageUrls: ArrayList<String>? = null

    /**
     * Takes the first URL; a null or empty list yields an empty string.
     */
    val firstImageUrl: String
        get() = imageUrls?.firstOrNull().orEmpty()

    private val wxShareApi = WxShareApi()
    private val seedingRepository = SeedingRepository()
    /**
     * Holds the save and share subscriptions so that onDestroy can dispose of them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Changed only when a poster stream from getBigQrcodeBitmap2 completes, so reports for plain
     * image URLs carry either an empty string or the id of an earlier poster.
     */
    private var shareActionId: String = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pic_bottom_menu, container, false)
    }

    /**
     * Makes the dialog a full-width sheet, as tall as its content, pinned to the bottom and using
     * the up/down animation; it can be cancelled by back or by touching outside.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.also {
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.setWindowAnimations(R.style.DialogUpDownAnimation)
            // Assigning the changed attributes back is what makes the window apply the new width
            // and height.
            it.attributes = lp
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills spuIds, articleId, isBigQrcode and imageUrls from the arguments; every later read
        // of those fields depends on this running first.
        ARouter.getInstance().inject(this)
        wxShareApi.register()
    }

    override fun onDestroy() {
        super.onDestroy()
        wxShareApi.unregister()
        // Disposing here stops pending save and share callbacks, which call requireActivity, toast
        // and the progress dialog, from running after the fragment is destroyed.
        disposables.clear()
    }

    override fun initViews() {
        super.initViews()

        requireView().findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            savePicture()
        }
        requireView().findViewById<TextView>(R.id.shareBtn).setOnClickListener {
            sharePicture()
        }
        requireView().findViewById<TextView>(R.id.saveAllBtn).setOnClickListener {
            notifyListenerAndDismiss()
        }
        requireView().findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
        val saveAllBtn = requireView().findViewById<TextView>(R.id.saveAllBtn)
        // Uses isNullOrBlank, so a whitespace-only articleId hides the button, while
        // notifyListenerAndDismiss checks only isNullOrEmpty.
        saveAllBtn.visibility = if (articleId.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun notifyListenerAndDismiss() {
        if (!articleId.isNullOrEmpty()) {
            val listener = (parentFragment as? OnClickMenuListener)
                    ?: (activity as? OnClickMenuListener)
            listener?.onClickMenu(1)
        }
        dismissAllowingStateLoss()
    }

    private fun savePicture() {
        showProgressDialog(cancelable = true)
        val saveFile: Observable<File> = prepareSaveFile()
        // subscribeOn puts the start of prepareSaveFile on io. saveImage is then subscribed from
        // the main thread, and its result arrives in the Consumer on that thread too.
        val d = saveFile
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Function {
                    saveImage(requireActivity(), it)
                })
                .subscribe(Consumer {
                    // The report holds the LOCAL_SAVE_RESOURCES action, the first spu id ("0" when
                    // none is given), articleId, the current shareActionId and the activity's
                    // from_tab extra. Missing strings become "".
                    ARouter.getInstance().navigation(IShareReportService::class.java)
                            .reportShareExtras(mapOf(
                                    "action" to "LOCAL_SAVE_RESOURCES",
                                    "spu" to spuId.toString(),
                                    "zcid" to (articleId ?: ""),
                                    "share_action" to shareActionId,
                                    "from_tab" to (activity?.intent?.getStringExtra("from_tab")
                                            ?: "")
                            ))
                    dismissProgressDialog()
                    toast(R.string.save_pic_gallery)
                    KLog.i("BottomDialogFragment", "savePicture $it")
                }, Consumer {
                    KLog.e("BottomDialogFragment", "savePicture ", it)
                    toast(R.string.save_pic_failed)
                    dismissProgressDialog()
                })
        disposables.add(d)
    }

    private fun sharePicture() {
        // A null context counts as not installed, so the share stops with a toast before any work
        // starts.
        if (context?.isInstall("com.tencent.mm") != true) {
            toast(R.string.wx_not_install)
            return
        }
        showProgressDialog(cancelable = true)
        // Every permission result, granted or not, goes on to prepareShareFile on the io
        // scheduler.
        val d = RxPermissions(requireActivity()).request("android.permission.WRITE_EXTERNAL_STORAGE")
                .observeOn(Schedulers.io())
                .flatMap(Function {
                    prepareShareFile()
                })
                .map(Function<File, File> {
                    // The share copy goes to a Temp subfolder of Constants.picturesDir under the
                    // cache file's name plus ".jpg", so "abc.jpg" becomes "abc.jpg.jpg"; the cache
                    // file is kept.
                    val copyFile = copyFile(it, File(Constants.picturesDir + "${File.separator}Temp"))
                    val share = SystemShare(requireContext())
                    // Runs on the io thread inside map, before the switch to the main thread.
                    share.shareMultiImages(listOf(copyFile))
                    copyFile
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.i("BottomDialogFragment", "sharePicture $it")
                    ARouter.getInstance().navigation(IShareReportService::class.java)
                            .reportShareExtras(mapOf(
                                    "action" to "LOCAL_SAVE_RESOURCES",
                                    "spu" to spuId.toString(),
                                    "zcid" to (articleId ?: ""),
                                    "share_action" to shareActionId,
                                    "from_tab" to (activity?.intent?.getStringExtra("from_tab")
                                            ?: "")
                            ))
                    dismissProgressDialog()
                }, Consumer {
                    KLog.e("BottomDialogFragment", "sharePicture ", it)
                    toast(R.string.share_pic_failed)
                    dismissProgressDialog()
                })
        disposables.add(d)
    }

    private fun getBigQrcodeBitmap2(): Observable<Bitmap> {
        // Each call makes a new id and passes it to generatePoster. If the stream errors,
        // shareActionId keeps the value it had before.
        val actionId = UUID.randomUUID().toString()
        return ARouter.getInstance().navigation(IArticleLibraryService::class.java)
                .generatePoster(activity = requireActivity(),
                        zcId = articleId ?: "",
                        spuIds = spuIds?.split(",")?.map { it.toIntOrZero() } ?: emptyList(),
                        goodsImgUrls = imageUrls?.toList() ?: emptyList(),
                        shareActionId = actionId)
                .doOnComplete(Action {
                    KLog.i("BottomDialogFragment", "getBigQrcodeBitmap doOnComplete shareActionId:$actionId")
                    // the action id is only taken over once the poster has been generated
                    shareActionId = actionId
                })
    }

    /**
     * 保存图片
     */
    private fun prepareSaveFile(): Observable<File> {
        // With isBigQrcode the generated poster is saved. Otherwise the first image URL is loaded
        // with Glide and saved, whatever the spuId is. Glide's blocking get has to run off the
        // main thread, which is why it is moved to io first.
        return if (isBigQrcode) {
            getBigQrcodeBitmap2().map(Function { saveBitmap(it) })
        } else {
            if (spuId == 0) {
                Observable.just(firstImageUrl)
                        .observeOn(Schedulers.io())
                        .map(Function {
                            Glide.with(this@PicMenuDialogFragment)
                                    .asBitmap()
                                    .load(it)
                                    .submit()
                                    .get()
                        })
                        .map(Function { saveBitmap(it) })
            } else {
                Observable.just(firstImageUrl)
                        .observeOn(Schedulers.io())
                        .map(Function {
                            Glide.with(this@PicMenuDialogFragment)
                                    .asBitmap()
                                    .load(it)
                                    .submit()
                                    .get()
                        })
                        .map(Function { saveBitmap(it) })
            }
        }
    }

    /**
     * 分享图片
     */
    private fun prepareShareFile(): Observable<File> {
        // Builds the file in the same way as prepareSaveFile. The caller already subscribes to it
        // on io, after the permission result.
        return if (isBigQrcode) {
            getBigQrcodeBitmap2().map(Function { saveBitmap(it) })
        } else {
            if (spuId == 0) {
                Observable.just(firstImageUrl)
                        .observeOn(Schedulers.io())
                        .map(Function {
                            Glide.with(this@PicMenuDialogFragment)
                                    .asBitmap()
                                    .load(it)
                                    .submit()
                                    .get()
                        })
                        .map(Function { saveBitmap(it) })
            } else {
                Observable.just(firstImageUrl)
                        .observeOn(Schedulers.io())
                        .map(Function {
                            Glide.with(this@PicMenuDialogFragment)
                                    .asBitmap()
                                    .load(it)
                                    .submit()
                                    .get()
                        })
                        .map(Function { saveBitmap(it) })
            }
        }
    }

    /**
     * A null manager is ignored. Every dialog is shown under the same fixed tag.
     */
    fun showDialog(manager: FragmentManager?) {
        if (manager != null) {
            super.show(manager, "BottomDialogFragment")
        }
    }

    private fun refreshMedia(file: File) {
        FileUtil.refreshGallery(RuntimeInfo.getAppContext(), file)
        KLog.i("BottomDialogFragment", "refreshMedia ${file.path}")
    }

    /**
     * Each check happens inside the permission result. A denial shows a toast and throws, and a
     * missing file throws. Otherwise the file is copied into Constants.picturesDir, the gallery is
     * rescanned for the copy, and the cache original is deleted. The stream emits the copy's
     * absolute path.
     */
    private fun saveImage(activity: FragmentActivity, imageFile: File): Observable<String> {
        return RxPermissions(activity)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .map(Function {
                    if (!it) {
                        ToastUtil.showShortToast("需要授权手机读写文件权限")
                        throw RuntimeException(getString(R.string.save_pic_failed))
                    }
                    if (!imageFile.exists()) {
                        throw RuntimeException(getString(R.string.save_pic_failed))
                    }
                    val outFile = copyFileToCache(imageFile)
                    refreshMedia(outFile)
                    imageFile.delete()
                    outFile.absolutePath
                })
    }

    /**
     * Writes a JPEG at quality 100 into externalCacheDir/Temp under a random UUID name, so
     * repeated saves do not share a file name. If externalCacheDir is null, the !! throws inside
     * the stream, and the caller's error handler takes it.
     */
    private fun saveBitmap(bitmap: Bitmap): File {
        val tempFilePath = "${requireContext().externalCacheDir!!.absolutePath}/Temp"
        val tempDir = File(tempFilePath)
        if (tempDir.exists()) {
            tempDir.delete()
        }
        tempDir.mkdirs()

        val outFile = File(tempDir, "${UUID.randomUUID()}.jpg")
        BitmapUtil.saveBitmap(bitmap, outFile.path, 100, Bitmap.CompressFormat.JPEG)
        return outFile
    }

    /**
     * Destination folder for gallery saves, created on demand before the copy.
     */
    private fun copyFileToCache(file: File): File {
        val rootDir = File(Constants.picturesDir)
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
        return copyFile(file, rootDir)
    }

    private fun copyFile(file: File, dir: File): File {
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Adds ".jpg" to the full source name, so "x.jpg" becomes "x.jpg.jpg". If that file
        // already exists, it is returned as it is and nothing is copied.
        val copyFile = File(dir, file.name + ".jpg")
        KLog.i("BottomDialogFragment", "copyFile ${file.path} to ${copyFile.path}")
        return if (copyFile.exists()) {
            copyFile
        } else {
            file.copyTo(copyFile, false)
            copyFile
        }
    }
}
