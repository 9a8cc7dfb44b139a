/*
 * Publishes an article's pictures by fetching share image URLs, downloading them, drawing a poster
 * that combines goods images with a QR code, and moving every result into the shared pictures
 * folder, with progress from 0 to 100 reported through the returned Observable. Each publish call
 * takes a task id that keys both emitters and mProgressMap, and emitProgress and emitError look
 * entries up by that id and remove them once the task completes or fails. Data flows from
 * fetchShareUrls to getAllPictures, which zips the drawn poster with the downloads, then to
 * requestStorageFiles on the main thread, and finally to the subscriber that reports and shows the
 * share dialog. generatePoster reuses the same drawing path but hands back the bitmap without
 * saving it. Network and Glide loads run on io threads, while view drawing and the permission
 * request run on the main thread.
 */
package com.cymerio.seeding.ui.service

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cymerio.component.seeding.IArticleLibraryService
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.commonutil.util.saveToFile
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.dialog.ShareMaterialDialogFragment
import com.cymerio.seeding.ui.repository.SeedingRepository
import com.cymerio.seeding.uploader.FileDownloader
import com.cymerio.seeding.utils.Constants
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Registered under this route so ARouter can hand out the service through this path or the
 * IArticleLibraryService interface.
 */
@Route(path = "/seeding/library")
class ArticleLibraryServiceImpl : IArticleLibraryService {

    private val repository = SeedingRepository()

    /**
     * Only logs; the service keeps no setup state.
     */
    override fun init(context: Context?) {
        KLog.i(TAG, "init")
    }

    /**
     * Incremented once per publishArticle call, giving each task its own key into emitters and
     * mProgressMap.
     */
    private var nextTaskId = 0

    /**
     * Entries are held until the task completes or fails. A missing emitter makes progress calls
     * return silently.
     */
    private var emitters = HashMap<Int, ObservableEmitter<Int>>()

    /**
     * Holds the generator started for each task until emitProgress reaches 100 or emitError runs,
     * which reset it and drop it.
     */
    private var mProgressMap = HashMap<Int, ProgressGenerator>()

    override fun publishArticle(
        context: FragmentActivity,
        zcId: String,
        content: String,
        spuIds: List<Int>,
        goodsImgUrls: List<String>
    ): Observable<Int> {
        // Used as the file name prefix for every picture in this task, so separate publishes don't
        // overwrite each other's files.
        val contentId = UUID.randomUUID().toString()
        KLog.i(TAG, "publishArticle")
        val taskId = nextTaskId++
        mProgressMap[taskId] = ProgressGenerator()
        startProgress(mProgressMap[taskId]!!)
        // Sent both to the share URL request and to the QR code request, and reported as
        // share_action, which ties all three to one share action.
        val shareId = UUID.randomUUID().toString()
        val requestDisposable = fetchShareUrls(zcId, shareId)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // 10% marks that the share URLs have been fetched. Downloads then report from 10
                // up to 99.
                emitProgress(taskId, 10)
                getAllPictures(context, spuIds, goodsImgUrls.distinct().toMutableList(), it, contentId, taskId, shareId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { requestStorageFiles(context, it) }
            .subscribe({ filePaths ->
                val fromTab = context.intent?.getStringExtra("from_tab")
                // Reported before progress 100, because reaching 100 completes the returned stream
                // and clears the task's entries.
                reportLocalSave(spuIds, zcId, shareId, fromTab)
                emitProgress(taskId, 100)
                if (filePaths.isNotEmpty()) {
                    ClipboardManagerUtil.copyToClipboard(RuntimeInfo.appContext, content)
                    // spuIds must be non-empty here, since its first element is read; a file path
                    // is passed only when exactly one file was saved.
                    ShareMaterialDialogFragment
                        .newImageInstance(spuIds[0], if (filePaths.size == 1) filePaths.first() else null, filePaths.size)
                        .show(context.supportFragmentManager, "share")
                } else {
                    // Reached when permission was refused or no file survived the copy into the
                    // share folder.
                    ToastUtil.showToast(R.string.save_pic_failed)
                    KLog.i(TAG, "download no pictures")
                }
            }, { error ->
                emitError(taskId, error)
            })
        // The emitter is stored only on subscription, so progress sent before the caller
        // subscribes is dropped. Disposing the returned stream also disposes the whole download
        // chain.
        return Observable.create<Int> {
            emitters[taskId] = it
        }.doOnDispose { requestDisposable.dispose() }
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun reportLocalSave(
        jobId: List<Int>,
        zcId: String,
        shareActionId: String,
        fromTab: String?
    ) {
        // spu is the first id, or 0 for an empty list, and a null tab is sent as an empty string.
        ARouter.getInstance()
            .navigation(IShareReportService::class.java)
            .reportShareExtras(
                mapOf(
                    "action" to "LOCAL_SAVE_RESOURCES",
                    "spu" to "${jobId.firstOrNull() ?: 0}",
                    "zcid" to zcId,
                    "share_action" to shareActionId,
                    "from_tab" to (fromTab ?: "")
                )
            )
    }

    private fun emitProgress(taskId: Int, progress: Int) {
        KLog.d(TAG, "emmitProgress")
        val emitter = emitters[taskId]
        // Returns silently when the task was already finished, failed, or never subscribed.
        if (emitter == null || emitter.isDisposed) return
        emitter.onNext(progress)
        // 100 is the terminal value: it completes the stream and frees the task's map entries.
        if (progress == 100) {
            emitter.onComplete()
            emitters.remove(taskId)
            mProgressMap[taskId]?.reset()
            mProgressMap.remove(taskId)
        }
    }

    private fun emitError(id: Int, error: Throwable) {
        KLog.d(TAG, "emitError")
        // Cleans up in the same way as reaching 100, but ends the caller's stream with the error.
        emitters[id]?.onError(error)
        emitters.remove(id)
        mProgressMap[id]?.reset()
        mProgressMap.remove(id)
    }


    private fun startProgress(generator: ProgressGenerator) {
        generator.start(object : OnProgressListener {
            override fun onProgress(progress: Int) = KLog.v("sqr", "showProgress $progress")
        })
    }

    private fun fetchShareUrls(zcId: String, shareId: String):
            Observable<List<String>> {
        // Each emitted list holds the image URLs to download for this share.
        return repository.getQrcodePictures(zcId, shareId)
    }

    private fun getAllPictures(
        context: Context,
        jobId: List<Int>,
        goodsImgUrls: List<String>,
        shareUrls: List<String>,
        contentId: String,
        taskId: Int,
        shareId: String
    ): Observable<List<String>> {
        // zipWith waits for the drawn poster and the download list and combines them into one
        // list. For downloads [a, b] and poster q the result is [a, b, q].
        return getComposedPicture(context, jobId, goodsImgUrls, contentId, shareId)
            .zipWith(
                download(shareUrls, contentId, taskId),
                BiFunction<String, List<String>, List<String>> { qrcodeUrl, shareUrls ->
                    // Downloaded pictures first, composed qrcode picture last
                    mutableListOf(qrcodeUrl).apply {
                        addAll(0, shareUrls.toList())
                    }
                })
    }

    private fun getComposedPicture(
        context: Context,
        jobId: List<Int>,
        goodsImgUrls: List<String>,
        content: String,
        shareId: String
    ): Observable<String> {
        // Asks for the QR code URL on an io thread, then draws the poster from it and the goods
        // images.
        return repository.reqQrcode2(jobId, shareId)
            .subscribeOn(Schedulers.io())
            .flatMap { url -> composeQrcodeImgPath(context, goodsImgUrls, url, content) }
            .observeOn(Schedulers.io())
    }

    private fun composeQrcodeImgPath(
        context: Context,
        imageUrls: List<String>,
        qrcodeUrl: String,
        contentId: String
    ): Observable<String> {
        // Draws the poster, then writes it to disk on an io thread and emits the saved path.
        return composeQrcodeImgFile(context, imageUrls, qrcodeUrl)
            .observeOn(Schedulers.io())
            .map { bitmap ->
                saveBitmap(bitmap, contentId)
            }
    }

    private fun download(
        urls: List<String>,
        prefix: String,
        taskId: Int
    ): Observable<List<String>> {
        // An empty URL list fails the whole zip, so no poster is saved for this task either.
        if (urls.isNullOrEmpty()) {
            return Observable.error(RuntimeException("获取图片失败"))
        }
        val folder = RuntimeInfo.appContext.filesDir
        // Files are named prefix_1.jpg, prefix_2.jpg and so on in URL order.
        val fileList = urls.mapIndexed { index, url ->
            Pair(url, "${prefix}_${index + 1}.jpg")
        }
        // Counts finished files; the filter reads it and the map updates it, so later progress
        // items include earlier completed files.
        var count = 0
        return FileDownloader.downloadWithDescriptors(folder, fileList)
            .filter {
                // Each file contributes up to 100 points out of size * 100. With 3 files, one
                // finished and the second at 40, p is (100 + 40) / 3 = 46, and 10 + 41 = 51 is
                // emitted.
                val p = (count * 100 + it.progress) / fileList.size
                // Downloads fill the range from 10 to 99: 10 + 62 * 0.9 = 65. The value is held
                // below 100 so the caller's stream completes only after the remaining steps run.
                emitProgress(taskId, (10 + (p * 0.9).toInt()).coerceAtMost(99))
                // Only items at 100 pass, so the list holds one path for each fully downloaded
                // file.
                it.progress == 100
            }
            .map {
                count += 1
                it.path
            }
            .toList()
            .toObservable()
    }

    private fun requestStorageFiles(
        activity: FragmentActivity,
        filePaths: List<String>
    ): Observable<List<String>> {
        val rxPermissions = RxPermissions(activity)
        // A refusal yields an empty list rather than an error, which the subscriber treats as a
        // save failure.
        return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .map { granted ->
                if (!granted) {
                    ToastUtil.showShortToast("需要授权手机读写文件权限")
                    emptyList()
                } else ArrayList<String>().apply {
                    // Missing files are skipped. Each file that exists is copied, its original
                    // deleted, and the copy announced to the gallery.
                    filePaths.filterNotNull().map { File(it) }.forEach { file ->
                        if (file.exists()) {
                            val target = file.copyToShareDir()
                            file.delete()
                            refreshMedia(target)
                            add(target.absolutePath)
                        }
                    }
                }
            }
    }

    override fun generatePoster(
        context: FragmentActivity,
        zcId: String,
        spuIds: List<Int>,
        goodsImgUrls: List<String>,
        shareActionId: String
    ): Observable<Bitmap> {
        // Same request and drawing as publishArticle, but the bitmap is returned unsaved and
        // delivered on an io thread.
        return repository.reqQrcode2(spuIds, shareActionId)
            .subscribeOn(Schedulers.io())
            .flatMap { url -> composeQrcodeImgFile(context, goodsImgUrls, url) }
            .observeOn(Schedulers.io())
    }

    /**
     * 组合二维码图片
     */
    private fun composeQrcodeImgFile(
        context: Context,
        imgPaths: List<String>,
        qrcodeUrl: String
    ): Observable<Bitmap> {
        // The layout is inflated when this method is called, and the loads run later on an io
        // thread.
        return Observable.just(
            LayoutInflater.from(context).inflate(R.layout.moments_goods_qrcode, null)
        ).observeOn(Schedulers.io())
            .map { view ->
                if (qrcodeUrl.isNotEmpty()) {
                    // Blocks for up to five seconds, and a timeout fails the stream. An empty URL
                    // leaves the QR view unchanged.
                    view.findViewById<ImageView>(R.id.qrcodeImg).setImageDrawable(
                        Glide.with(view).load(qrcodeUrl)
                            .submit().get(5, TimeUnit.SECONDS))
                }
                // Every path is loaded, but only indexes 0 to 3 have slots, so a fifth image and
                // later ones are fetched and then ignored.
                imgPaths.forEachIndexed { index, s ->
                    val res = Glide.with(view)
                        .load(s).submit().get(5, TimeUnit.SECONDS)
                    when (index) {
                        0 -> {
                            view.findViewById<View>(R.id.img1).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.img1).setImageDrawable(res)
                        }
                        1 -> {
                            view.findViewById<View>(R.id.img2).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.img2).setImageDrawable(res)
                        }
                        2 -> {
                            view.findViewById<View>(R.id.img3).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.img3).setImageDrawable(res)
                        }
                        3 -> {
                            view.findViewById<View>(R.id.img4).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.img4).setImageDrawable(res)
                        }
                    }
                }
                // The view is handed to the main thread, where it is measured and drawn.
                view
            }.observeOn(AndroidSchedulers.mainThread())
            .map { getBitmap(it) }
    }

    private fun getBitmap(view: View): Bitmap {
        // Fixed poster size in dp, turned into pixels for this device, so the bitmap size does not
        // depend on any window.
        val width = dp2Px(RuntimeInfo.appContext, 375f)
        val height = dp2Px(RuntimeInfo.appContext, 667.5f)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        val result = Bitmap.createBitmap(
            view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(result)
        // The detached view has never been laid out, so measure and layout must both run before
        // draw or it renders empty.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.draw(c)
        return result
    }

    private fun saveBitmap(bitmap: Bitmap, prefix: String): String {
        val baseDir = RuntimeInfo.appContext.filesDir
        if (!baseDir.exists()) {
            baseDir.mkdirs()
        }
        // The _99 suffix is kept out of the numbering used by downloads, which starts at 1.
        val filePath = File(baseDir, "${prefix}_99.jpg")
        // Written as PNG at full quality despite the .jpg name. On failure an empty path is
        // returned, and requestStorageFiles then skips it because no such file exists.
        return if (bitmap.saveToFile(filePath, 100, Bitmap.CompressFormat.PNG)) {
            filePath.absolutePath
        } else String.empty()
    }

    private fun File.copyToShareDir(): File {
        val targetFolder = File(Constants.picturesDir)
        if (!targetFolder.exists()) {
            targetFolder.mkdirs()
        }
        val target = File(targetFolder, name)
        KLog.i(TAG, "copyFile $path to ${target.path}")
        // copyTo without overwrite throws when a file of that name already exists, and that error
        // reaches emitError through the stream.
        copyTo(target)
        return target
    }

    private fun refreshMedia(file: File) {
        // Announces the new file so it shows up in the gallery.
        FileUtil.refreshGallery(RuntimeInfo.appContext, file)
        KLog.i(TAG, "refreshMedia ${file.path}")
    }

    companion object {
        private const val TAG = "ArticleLibraryServiceImpl"
    }
}
