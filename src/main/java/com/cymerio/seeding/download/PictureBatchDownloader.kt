/*
 * Downloads an article's pictures together with a generated share poster, copies them into the
 * public pictures directory, refreshes the gallery and reports progress as an Observable<Int>.
 * downloadWithBigPicture subscribes an internal Rx chain at once: it gets the source URLs (given,
 * or fetched from the repository), downloads them and saves the poster in buildShareImages, then
 * switches to the main thread to ask for storage permission and copy the files. Progress reaches
 * callers only through the shared emitter field, which is set when the returned Observable is
 * subscribed; values emitted before that are dropped. Download maps to 0–90, the copy step starts
 * at 95, and 100 completes the emitter. After destroy, every new call fails at once.
 */
package com.cymerio.seeding.download

import android.Manifest
import android.graphics.Bitmap
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.share.IShareFriendService
import com.cymerio.component.share.IShareReportService
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.commonutil.util.saveToFile
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.repository.SeedingRepository
import com.cymerio.seeding.uploader.FileDownloader
import com.cymerio.seeding.utils.Constants
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

/**
 * 1. 二维码图片批量下载
 * 2. 生成分享图
 * 3. 保存图片到相册
 */
class PictureBatchDownloader(private val activity: FragmentActivity, private val article: ArticleModel) {
    private val repository: SeedingRepository = SeedingRepository()
    /**
     * Set when a caller subscribes to the Observable from downloadWithBigPicture and cleared after
     * 100 or an error; a live, non-disposed emitter marks a run as in progress.
     */
    private var emitter: ObservableEmitter<Int>? = null
    //最近一次成功保存到相册的文件路径
    private val savedPaths = mutableListOf<String>()
    //是否已经被销毁
    private var isDestroyed = false
    //需要销毁的事件
    private val disposables = CompositeDisposable()

    /**
     * Disposes every internal chain started so far; the flag makes later downloadWithBigPicture
     * calls return an error instead of starting work.
     */
    fun destroy() {
        isDestroyed = true
        disposables.dispose()
    }

    fun downloadArticlePictures(): Observable<Int> {
        return downloadWithBigPicture(article.imageUrls)
    }

    fun downloadWithBigPicture(bigImageUrls: List<String>): Observable<Int> {
        if (isDestroyed) {
            return Observable.error(RuntimeException("对象已经被销毁，请创建新的对象"))
        } else if (emitter?.isDisposed == false) {
            return Observable.error(RuntimeException("任务正在进行.."))
        }
        // 创建唯一的shareActionId
        val shareActionId = UUID.randomUUID().toString()
        // 1. 获取二维码图片
        val qrcodePictures: Observable<List<String>> = if (bigImageUrls.isEmpty()) { // 后台生成二维码图片
            // An empty URL list means the repository must produce the QR pictures for this article
            // id and shareActionId.
            fetchQrcodePictures(article.id, shareActionId)
        } else { // 直接使用图片URLs
            justOnIo(bigImageUrls)
        }
        // This chain runs even if nobody ever subscribes to the returned Observable; it stops only
        // through destroy or disposal of that Observable.
        val disposable = qrcodePictures
                // 2. 生成分享图
                .flatMap { pictures ->
                    KLog.d(TAG, "downloadWithBigPicture download:$pictures")
                    buildShareImages(pictures, shareActionId)
                }
                .observeOn(AndroidSchedulers.mainThread())
                // 3. 保存图片到相册
                .flatMap { pictures ->
                    emitProgress(95)
                    // The main-thread switch comes first because RxPermissions requests the
                    // permission through the activity.
                    copyPicturesToGallery(activity, pictures)
                }
                .subscribe({
                    // 上报服务器
                    reportLocalSave(article.spuIds, article.id, shareActionId)
                    // 更新进度
                    emitProgress(100)
                    if (it.isNotEmpty()) {
                        // 1.复制文案到剪贴板
                        ClipboardManagerUtil.copyToClipboard(RuntimeInfo.appContext, article.desc)
                        // savedPaths is replaced only by a non-empty result, so a failed run keeps
                        // the previous paths.
                        savedPaths.clear()
                        savedPaths.addAll(it)
                    } else {
                        // 2.提示用户报错
                        ToastUtil.showToast(R.string.save_pic_failed)
                        KLog.i(TAG, "download no pictures")
                    }
                }, {
                    emitError(it)
                })
        disposables.add(disposable)
        // Disposing the caller's subscription also disposes the internal chain.
        return Observable.create(ObservableOnSubscribe<Int> { emitter = it }).doOnDispose(Action { disposable.dispose() })
    }

    private fun justOnIo(urls: List<String>): Observable<List<String>> {
        return Observable.just(urls)
                .subscribeOn(Schedulers.io())
    }

    fun getSavedPaths(): List<String> {
        // Returns a copy, so callers cannot change the stored list.
        return savedPaths.toList()
    }

    private fun reportLocalSave(spuList: List<Int>, articleId: String, shareActionId: String) {
        // A missing intent or extra is reported as an empty from_tab.
        val fromTab = activity.intent?.getStringExtra("from_tab") ?: ""
        val shareService = ARouter.getInstance().navigation(IShareReportService::class.java)
        shareService.reportShareExtras(mapOf(
                "action" to "LOCAL_SAVE_RESOURCES",
                "spu" to (spuList.firstOrNull() ?: 0).toString(),
                "zcid" to articleId,
                "share_action" to shareActionId,
                "from_tab" to fromTab))
    }

    private fun refreshMedia(savedFile: File) {
        //刷新
        FileUtil.refreshGallery(RuntimeInfo.appContext, savedFile)
        KLog.i(TAG, "refreshMedia ${savedFile.path}")
    }

    /**
     * 获取二维码图片
     */
    private fun fetchQrcodePictures(articleId: String, shareActionId: String): Observable<List<String>> {
        return repository.getQrcodePictures(articleId, shareActionId)
                .subscribeOn(Schedulers.io())
    }

    /**
     * 1. 生成分享海报图片
     * 2. 下载大图
     */
    private fun buildShareImages(localQrcodePictures: List<String>, shareActionId: String): Observable<List<String>> {
        // article.spuId wins unless it is 0; then the first of spuIds is used, else 0. Example:
        // spuId 0, spuIds [7, 9] gives 7.
        val spuId = if (article.spuId != 0) article.spuId else (article.spuIds.firstOrNull() ?: 0)
        val shareService = ARouter.getInstance().navigation(IShareFriendService::class.java)
        val view = activity.findViewById<ViewGroup>(android.R.id.content)
        // The poster is saved under filesDir and zipped with the download list; the result is the
        // downloaded files followed by the poster path as the last element.
        return shareService.createPosterBitmap(view, spuId, shareActionId)
                .map {
                    saveBitmap(it).also {
                        KLog.i(TAG, "downloadAndBigImg $it")
                    }
                }
                .zipWith(downloadPictures(localQrcodePictures), BiFunction<String, List<String>, List<String>> { qrcodeImgPath, shareImgPath ->
                    // 图片会乱序下载，需要按原图片列表的序号重新排序
                    val pathOrder = mutableListOf<String>()
                    for (path in localQrcodePictures) {
                        // Each sort key is the text from the first separator character onward; the
                        // comparator orders downloaded paths by where their key appears in this
                        // list.
                        pathOrder.add(path.substring(path.indexOf(File.separatorChar)))
                    }
                    shareImgPath.sortedWith(Comparator { o1, o2 ->
                        val p1 = o1.substring(o1.indexOf(File.separatorChar))
                        val p2 = o2.substring(o2.indexOf(File.separatorChar))
                        pathOrder.indexOf(p1) - pathOrder.indexOf(p2)
                    }).toMutableList().apply { add(qrcodeImgPath) }
                })
    }

    /**
     * The path is returned whether or not the write succeeded; the copy step later skips files
     * that do not exist.
     */
    private fun saveBitmap(it: Bitmap): String {
        val base = RuntimeInfo.appContext.filesDir
        val fileName = "${UUID.randomUUID()}.jpg"
        KLog.d(TAG, "_saveFile $fileName")
        val saveTo = File(base, fileName)
        val result = it.saveToFile(saveTo, 100, Bitmap.CompressFormat.PNG)
        KLog.d(TAG, "_saveFile result:$result")
        return saveTo.path
    }

    private fun downloadPictures(urls: List<String>): Observable<List<String>> {
        // An empty list fails the zip, so the poster is dropped too and the caller receives this
        // error.
        if (urls.isEmpty()) {
            return Observable.error(RuntimeException("获取图片失败"))
        }
        val saveDir = RuntimeInfo.appContext.cacheDir
        // Holds the latest progress per downloaded path, so repeated updates for one file
        // overwrite rather than add.
        val progressMap = mutableMapOf<String, Int>()
        return FileDownloader.downloadUrls(saveDir, urls)
                .filter {
                    val newProgress = Math.min(100, it.progress)
                    progressMap[it.path] = newProgress
                    // The sum is divided as an Int before scaling. Example: two URLs at 100 and 50
                    // give 150 / 2 = 75, then 75 × 0.9 = 67.5, which becomes 67.
                    val currentProgress = (progressMap.values.sum() / urls.size * 0.9).toInt()
                    KLog.d(TAG, "download progress $currentProgress, current: $newProgress")
                    emitProgress(currentProgress)
                    // Only updates that reach 100 pass, so the final list holds one path per
                    // finished file.
                    newProgress == 100
                }
                .map { it.path }
                .toList()
                .toObservable()
    }

    private fun emitProgress(progress: Int) {
        KLog.d(TAG, "emmitProgress")
        // A progress of 100 completes the emitter and clears it, which lets the next
        // downloadWithBigPicture call start.
        if (emitter?.isDisposed == false) {
            emitter!!.onNext(progress)
            if (progress == 100) { // 下载并保存完毕
                emitter!!.onComplete()
                emitter = null
            }
        }
    }

    private fun emitError(throwable: Throwable) {
        KLog.d(TAG, "emitError")
        // Clearing the emitter lets a new run start after a failure.
        emitter?.onError(throwable)
        emitter = null
    }

    /**
     * 1. 拷贝图片到公有目录
     * 2. 刷新相册和手机
     */
    private fun copyPicturesToGallery(activity: FragmentActivity, filePaths: List<String>): Observable<List<String>> {
        val rxPermissions = RxPermissions(activity)
        // The request emits true or false; false yields an empty list and a toast instead of an
        // error.
        return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .map {
                    if (it) {
                        val externalPaths = mutableListOf<String>()
                        filePaths.toList().map {
                            File(it)
                        }.forEach { file ->
                            if (file.exists()) {
                                // Each existing file is copied out, its internal copy deleted and
                                // the gallery refreshed; missing files are skipped, so the result
                                // can be shorter than filePaths.
                                val externalFile = copyToCacheDir(file)
                                file.delete()
                                refreshMedia(externalFile)
                                externalPaths.add(externalFile.absolutePath)
                            }
                            KLog.d(TAG, "after copy2Gallery delete:${file.absolutePath}")
                        }
                        externalPaths
                    } else {
                        ToastUtil.showShortToast("需要授权手机读写文件权限")
                        emptyList()
                    }
                }
    }

    /**
     * 拷贝文件到相册目录，重名时追加编号
     */
    private fun copyToCacheDir(innerFile: File): File {
        // Constants.picturesDir is created on first use.
        val galleryDir = File(Constants.picturesDir)
        if (!galleryDir.exists()) {
            galleryDir.mkdirs()
        }
        var copyFile = File(galleryDir, innerFile.name)
        var index = 1
        // Suffixes are always built from the original name. Example: if a.jpg exists, a_1.jpg is
        // tried, then a_2.jpg.
        while (copyFile.exists()) { // 文件已经存在，改用带编号的文件名
            KLog.i(TAG, "copyFile $copyFile exists")
            val newName = withIndexSuffix(innerFile.name, index)
            copyFile = File(galleryDir, newName)

            index += 1
        }
        KLog.i(TAG, "copyFile ${innerFile.path} to ${copyFile.path}")
        // copyTo does not overwrite by default, so the loop above must find a free name first.
        innerFile.copyTo(copyFile)
        return copyFile
    }

    /**
     * 增加文件编号
     */
    private fun withIndexSuffix(name: String, index: Int): String {
        // The suffix goes before the first dot, so x.tar.gz with index 2 becomes x_2.tar.gz; a
        // name with no dot becomes name_2.
        val dotPosition = name.indexOf(".")
        if (dotPosition == -1) {
            return "${name}_$index"
        }
        return name.substring(0, dotPosition) + "_$index" + name.substring(dotPosition)
    }

    companion object {
        private const val TAG = "PictureBatchDownloader"
    }
}
