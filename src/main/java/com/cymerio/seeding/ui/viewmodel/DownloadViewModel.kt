/*
 * Runs picture downloads and shares for articles and reports results through two LiveData streams,
 * success and progress. downloadPictures runs a per-article PictureBatchDownloader and opens a
 * share dialog when it finishes. shareArticle hands publishing to a routed service.
 * shareOriginPictures downloads URLs into the cache dir, moves the files into a temp folder once
 * storage permission is granted, and passes them to the system share sheet. Every subscription
 * goes into one CompositeDisposable, and after a successful original-picture share the article is
 * held until takePendingArticle reads it once.
 */
package com.cymerio.seeding.ui.viewmodel

import android.Manifest
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.seeding.IArticleLibraryService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.share.SystemShare
import com.cymerio.framework.statstics.StatisticsReporter
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.seeding.R
import com.cymerio.seeding.download.PictureBatchDownloader
import com.cymerio.seeding.error.showErrorMsg
import com.cymerio.seeding.ui.dialog.ShareMaterialDialogFragment
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.report.ZcReportUtils
import com.cymerio.seeding.uploader.FileDownloader
import com.cymerio.seeding.utils.Constants
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Download Pictures or Share article
 */
class DownloadViewModel : ViewModel() {

    /**
     * Every subscription started in this class is added here, so disposing it in onCleared stops
     * all running downloads and shares.
     */
    private var disposables = CompositeDisposable()
    private val successData = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> = successData
    private var pendingArticle: ArticleModel? = null
    /**
     * Holds a percent from 0 to 100 for the current operation; it is set to null when an
     * original-picture share fails, so observers can reset their display.
     */
    private val progressData = MutableLiveData<Int?>()
    val progress: LiveData<Int?> = progressData
    /**
     * Keyed by article id, so at most one batch downloader per article is alive at a time.
     */
    private val downloaders = mutableMapOf<String, PictureBatchDownloader>()

    override fun onCleared() {
        super.onCleared()
        // Downloaders are destroyed before the subscriptions that observe them are disposed, and
        // the temp folder holding moved share files is emptied last.
        downloaders.values.forEach { it.destroy() }
        disposables.dispose()
        clearTempDir()
    }

    /**
     * The getter builds a new File on each read from Constants.picturesDir, so a changed base path
     * is picked up.
     */
    private val tempDir: File get() = File(Constants.picturesDir + File.separator + "/Temp")

    private fun clearTempDir() {
        // This call resolves to the private extension at the end of this class, which takes
        // precedence over the standard-library function of the same name.
        tempDir.deleteRecursively()
    }

    /**
     * This is a one-shot read: it returns the article stored after a successful system share and
     * clears it, so a second call returns null until the next share completes.
     */
    fun takePendingArticle(): ArticleModel? {
        return pendingArticle.also {
            pendingArticle = null
        }
    }

    fun downloadPictures(activity: FragmentActivity, article: ArticleModel) {
        val articleId = article.id
        // Downloaders are kept per article id; a repeat request destroys the earlier instance and
        // creates one for the current activity, and the last one is destroyed in onCleared.
        downloaders.remove(articleId)?.destroy()
        val downloader = PictureBatchDownloader(activity, article).also {
            downloaders[articleId] = it
        }
        val disposable = downloader.downloadArticlePictures()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "downloadPicture progress $it")
                    progressData.value = it
                }, {
                    KLog.e(TAG, "downloadPicture", it)
                    it.showErrorMsg(R.string.server_data_error)
                    successData.value = false
                }, {
                    // The share dialog gets only the count of saved paths, together with the
                    // article's spu id.
                    val savedPaths = downloader.getSavedPaths()
                    KLog.i(TAG, "downloadPicture $savedPaths")
                    successData.value = true
                    ShareMaterialDialogFragment.newImageInstance(article.spuId, String.empty, savedPaths.size)
                            .show(activity.supportFragmentManager, "share")
                })
        disposables.add(disposable)
    }

    /**
     * Creates the temp folder on demand and copies the file under its own name, replacing any
     * earlier file of that name; the destination is also returned when a
     * FileAlreadyExistsException is caught and logged.
     */
    private fun copyToTempDir(file: File): File {
        val temp = tempDir
        if (!temp.exists()) {
            temp.mkdirs()
        }
        val destinationFile = File(temp, file.name)
        KLog.i(TAG, "copyFile ${file.path} to ${destinationFile.path}")
        try {
            file.copyTo(destinationFile, overwrite = true)
        } catch (e: FileAlreadyExistsException) {
            KLog.e(TAG, "copyExternalTempFile ", e)
        }
        return destinationFile
    }

    /**
     * Resolves the article-library service through ARouter and forwards publishing to it; emitted
     * values go to progress, and completion or error goes to success.
     */
    fun shareArticle(activity: FragmentActivity, id: String, content: String, spuIds: List<Int>, goodsImgUrls: List<String>) {
        val navigation = ARouter.getInstance().navigation(IArticleLibraryService::class.java)
        val disposable = navigation.publishArticle(activity, id, content, spuIds, goodsImgUrls)
                .subscribe({
                    KLog.i(TAG, "downloadPicture $it")
                    progressData.value = it
                }, {
                    KLog.e(TAG, "downloadPicture", it)
                    successData.value = false
                    it.showErrorMsg(R.string.download_pic_error)
                }, {
                    KLog.i(TAG, "downloadPicture Success")
                    successData.value = true
                })
        disposables.add(disposable)
        // Reported as soon as the publish subscription starts, before its outcome is known.
        StatisticsReporter.instance.report("ev_share_for_salary")
    }

    /**
     * 通过网络图片地址分享原图
     * @param urlList, 图片地址列表
     */
    fun shareOriginPictures(activity: FragmentActivity, urlList: List<String>, article: ArticleModel) {
        // Progress runs from 0 to 90 during download, is 95 once all files are downloaded, and is
        // 100 just before the share sheet opens.
        KLog.d(TAG, "shareOriginPictures download:$urlList")
        val disposable = downloadFiles(urlList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    progressData.value = 95
                    copyFilesWithPermission(activity, it)
                }
                .doOnNext {
                    progressData.value = 100
                    // Shares the temp copies, because copyFilesWithPermission has already deleted
                    // the cache-dir downloads.
                    SystemShare(activity).shareMultiImages(it.map { f -> File(f) })
                }
                .subscribe({
                    KLog.i(TAG, "downloadPicture $it")
                }, {
                    KLog.e(TAG, "shareOriginPictures", it)
                    it.showErrorMsg(R.string.material_share_multi_pic_failed)
                    successData.value = false
                    progressData.value = null
                    // Any failure, including a denied permission or a download timeout, drops a
                    // previously saved article.
                    pendingArticle = null
                }, {
                    KLog.i(TAG, "shareOriginPictures Success")
                    successData.value = true
                    ZcReportUtils.reportZcStat(article.id, "share")
                    //进入系统分享后保存当前文章
                    pendingArticle = article
                })
        disposables.add(disposable)
    }

    /**
     * 下载远端文件到本地
     * @param urls, 远端文件Url列表
     * @return 文件保存在本地Path List Observable
     */
    private fun downloadFiles(urls: List<String>): Observable<List<String>> {
        // With no URLs there is nothing to wait for, so the stream fails at once instead of
        // completing with an empty list.
        if (urls.isEmpty()) {
            return Observable.error(RuntimeException("获取图片失败"))
        }
        val dir = RuntimeInfo.getAppContext().cacheDir
        // Keeps the latest percent for each file path so the overall value can be recomputed on
        // every event.
        val progressByPath = linkedMapOf<String, Int>()
        return FileDownloader.downloadUrls(dir, urls)
                .filter {
                    val progress = min(100, it.progress)
                    progressByPath[it.path] = progress
                    // Download fills 90% of the bar; for example, two URLs at 100 and 50 give 150
                    // * 0.9 / 2 = 67.5, truncated to 67, and the value reaches 90 once every file
                    // is at 100.
                    val total = (progressByPath.values.sum() * 0.9f / urls.size).toInt()
                    KLog.d(TAG, "download progress $total, current: $progress")
                    // runs on the download thread
                    progressData.postValue(total)
                    // Only events at 100 pass, so partial progress never reaches the path list.
                    progress == 100
                }
                .map { it.path }
                .timeout(15, TimeUnit.SECONDS)
                .toList()
                .toObservable()
    }

    /**
     * 请求文件读写权限并copy文件到临时目录
     * @param fileList, 需要拷贝的文件Path列表
     * @return 临时目录文件Path List Observable
     */
    private fun copyFilesWithPermission(activity: FragmentActivity, fileList: List<String>): Observable<List<String>> {
        return RxPermissions(activity)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .map {
                    if (it) {
                        val result = mutableListOf<String>()
                        // Files that no longer exist are skipped; each existing file is copied to
                        // the temp folder and its cached original deleted, so the result can be
                        // shorter than the input.
                        fileList.toList().map { f -> File(f) }.forEach { file ->
                            if (file.exists()) {
                                val tempFile = copyToTempDir(file)
                                file.delete()
                                result.add(tempFile.absolutePath)
                            }
                        }
                        result
                    } else {
                        ToastUtil.showShortToast("需要授权手机读写文件权限")
                        // A denied permission yields an error, so the share step does not run and
                        // the failure path is taken.
                        throw RuntimeException("需要授权手机读写文件权限")
                    }
                }
    }

    /**
     * Returns at once for a missing path, deletes a plain file, and recurses into a directory's
     * entries; a null result from listFiles is skipped.
     */
    private fun File.deleteRecursively() {
        when {
            !exists() -> return
            isFile -> delete()
            isDirectory -> {
                listFiles()?.forEach { it.deleteRecursively() }
            }
        }
    }

    companion object {
        private const val TAG = "DownloadViewModel"
    }

}
