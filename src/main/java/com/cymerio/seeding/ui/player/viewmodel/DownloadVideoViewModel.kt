/*
 * Downloads a remote video into a movies folder and shares it through the system share sheet,
 * reporting progress as LiveData. downloadVideo and shareVideo2Wx both request write-storage
 * permission and then run downloadObservable on an io thread. downloadObservable streams into a
 * cache file; at progress 100 it copies that file to the movies folder, refreshes the gallery and
 * deletes the cache copy. Results are observed on the main thread. Every subscription joins
 * disposables, which onCleared disposes, while downloadTasks tracks only downloadVideo runs, by
 * url.
 */
package com.cymerio.seeding.ui.player.viewmodel

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.dowloader.IDownloadService
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.framework.share.SystemShare
import com.cymerio.seeding.R
import com.cymerio.seeding.ui.material.model.ArticleModel
import com.cymerio.seeding.ui.model.ArticleProto
import com.cymerio.seeding.ui.report.ZcReportUtils
import com.cymerio.seeding.utils.Constants
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.widget.toast.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import kotlin.math.min

class DownloadVideoViewModel : ViewModel() {
    private var articleModel: ArticleModel? = null
    private var disposables = CompositeDisposable()
    /**
     * Holds 0..100 while a run is active and is set to null when a run fails.
     */
    private val progressLive = MutableLiveData<Int>()
    val progressData: LiveData<Int> = progressLive

    /**
     * Set to true on completion and false on error; it is never reset when a run starts.
     */
    private val downloadingLive = MutableLiveData<Boolean>()
    val downloadingData: LiveData<Boolean> = downloadingLive
    /**
     * Keyed by url. An entry is removed on a terminal event or by cancelDownload. doOnTerminate
     * does not fire on dispose, so cancelDownload removes the entry itself.
     */
    private var downloadTasks = mutableMapOf<String, Disposable>()

    private fun fileNameOf(url: String): String {
        val fileName = if (url.lastIndexOf("/") != -1) url.substring(url.lastIndexOf("/") + 1, url.length) else String.empty
        return if (fileName.isBlank()) "${UUID.randomUUID()}.mp4" else fileName
    }

    /**
     * Keeps the derived name only when its canonical path lies strictly inside folder. Otherwise
     * it uses the last path component. If that component is blank, "." or "..", it uses a UUID
     * derived from the url bytes. For example, ".." resolves to the parent folder, fails the check
     * and falls back to the url UUID.
     */
    private fun fileIn(folder: File, url: String): File {
        val file = File(folder, fileNameOf(url))
        val basePath = folder.canonicalPath
        val filePath = file.canonicalPath
        if (filePath.startsWith(basePath + File.separator)) {
            return file
        }
        val lastName = file.name
        val name = if (lastName.isBlank() || lastName == "." || lastName == "..") {
            "${UUID.nameUUIDFromBytes(url.toByteArray())}.mp4"
        } else {
            lastName
        }
        return File(folder, name)
    }

    private fun getVideoFile(url: String): File {
        // The result of mkdirs is ignored. A failure shows up later when the file is written.
        val folder = File(Constants.moviesDir)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return fileIn(folder, url)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    private fun getCacheFile(url: String): File {
        val cacheFolder = RuntimeInfo.getAppContext().cacheDir
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs()
        }
        return fileIn(cacheFolder, url)
    }

    private fun downloadObservable(remoteUrl: String): Observable<Int> {
        // A prefix check on "http" also admits https. Any other url becomes an error event instead
        // of a thrown exception.
        if (remoteUrl.isEmpty() || !remoteUrl.startsWith("http")) {
            return Observable.error(RuntimeException("video url is empty or not start with http"))
        }

        return ARouter.getInstance().navigation(IDownloadService::class.java)
            .downloadToFile(remoteUrl, getCacheFile(remoteUrl))
            .map {
                KLog.debug("DownloadViewModel", "download $it")
                // The copy runs only at exactly 100. copyTo without overwrite throws if the target
                // exists, and the subscriber receives that as an error.
                if (it.progress == 100) {
                    val cacheFile = File(it.path)
                    val videoFile = getVideoFile(remoteUrl)
                    cacheFile.copyTo(videoFile)
                    refreshMedia(videoFile)
                    // 删除缓存视频
                    cacheFile.delete()
                }

                // Clamps overshoot: a reported 104 is delivered as 100.
                min(100, it.progress)
            }
    }

    fun downloadVideo(activity: FragmentActivity, url: String) {
        // Rejects a second run for the same url while the first has not terminated.
        if (downloadTasks[url] != null) {
            KLog.info("DownloadViewModel", "downloadVideo $url exists")
            activity.toast(R.string.download_task_exists)
            return
        }
        // postValue is used because this can be called off the main thread. It resets the bar
        // before the permission prompt.
        progressLive.postValue(0)
        val task = RxPermissions(activity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .map {
                // A denied permission becomes an error, so it takes the failure path below.
                if (!it) throw RuntimeException("需要授权手机读写文件权限")
            }
            .flatMap {
                // 如果video path已经存在，直接返回100；
                if (getVideoFile(url).exists()) {
                    // The video is already saved, so 100 is emitted without downloading or
                    // copying.
                    Observable.just(100)
                } else {
                    downloadObservable(url)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate {
                // Runs before the next or error callbacks finish the run, freeing the url so it
                // can be retried.
                downloadTasks.remove(url)
                KLog.debug("DownloadViewModel", "downloadVideo doOnTerminate")
            }
            .subscribe({
                KLog.info("DownloadViewModel", "downloadVideo $it")
                progressLive.value = it
            }, {
                KLog.error("DownloadViewModel", "downloadVideo", it)
                ToastUtil.show(R.string.download_video_failed)
                // Null tells observers the run failed, as distinct from a progress of 0.
                progressLive.value = null
                // Removes the partial download so a retry starts from a fresh file.
                val file = getCacheFile(url)
                if (file.exists()) {
                    file.delete()
                }
                downloadingLive.value = false
            }, {
                ToastUtil.show(R.string.download_video_success)
                KLog.debug("DownloadViewModel", "downloadVideo finish")
                downloadingLive.value = true
            })
        disposables.add(task)
        downloadTasks[url] = task
    }

    fun takeArticleModel(): ArticleModel? {
        // Returns the model and clears it, so each model is handed out once; a second call returns
        // null.
        val articleModel = articleModel
        this.articleModel = null
        return articleModel
    }

    /**
     * Shares at once when the video is already saved. Otherwise it downloads first and shares on
     * completion. These runs are not put in downloadTasks, so cancelDownload cannot stop them and
     * repeated calls are not rejected.
     */
    fun shareVideo2Wx(activity: FragmentActivity, article: ArticleProto) {
        val url = article.videourl
        // Resolved once and reused by the completion handler to share the same path.
        val videoFile = getVideoFile(url)

        if (videoFile.exists()) {
            shareVideoBySystem(activity, videoFile)
            ZcReportUtils.reportZcStat(article.id, "share")
            this.articleModel = article.getArticleModel()
            return
        }

        progressLive.postValue(0)

        val task = RxPermissions(activity)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .map {
                if (!it) throw RuntimeException("需要授权手机读写文件权限")
            }
            .flatMap {
                downloadObservable(url)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info("DownloadViewModel", "shareVideo2Wx $it")
                progressLive.value = it
            }, {
                KLog.error("DownloadViewModel", "shareVideo2Wx", it)
                progressLive.value = null
                val file = getCacheFile(url)
                if (file.exists()) {
                    file.delete()
                }
                ToastUtil.show(R.string.material_share_multi_video_failed)
            }, {
                KLog.debug("DownloadViewModel", "shareVideo2Wx finish")
                shareVideoBySystem(activity, videoFile)
                ZcReportUtils.reportZcStat(article.id, "share")
                this.articleModel = article.getArticleModel()
            })
        disposables.add(task)
    }

    private fun shareVideoBySystem(activity: FragmentActivity, file: File) {
        try {
            // From N on, a media-store uri is preferred and the FileProvider authority is the
            // fallback. Older versions get a plain file uri.
            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getVideoUri(activity.applicationContext, file) ?: FileProvider.getUriForFile(
                    RuntimeInfo.getAppContext(),
                    "com.cymerio.qassistant.fileprovider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }
            SystemShare(activity).shareVideo(contentUri)
        } catch (e: Exception) {
            // Failures are only logged, so the user gets no message when sharing fails.
            KLog.info("DownloadViewModel", "shareVideo by system $file failed:", e)
        }
    }

    fun getVideoUri(context: Context, videoFile: File): Uri? {
        val filePath = videoFile.absolutePath
        // Looks up the row whose DATA column equals the absolute path.
        val cursor = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Media._ID),
            MediaStore.Video.Media.DATA + "=? ",
            arrayOf(filePath), null
        )

        var uri: Uri? = null
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                val baseUri = Uri.parse("content://media/external/video/media")
                uri = Uri.withAppendedPath(baseUri, "$id")
            }
            cursor.close()
        }
        // Not yet known to the media store: register the file
        if (uri == null) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DATA, filePath)
            // insert may return null, and then the caller falls back to FileProvider.
            uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }
        return uri
    }

    fun cancelDownload(url: String) {
        // Disposing stops the chain, but neither the error nor the completion callback runs, so
        // progressData keeps its last value.
        downloadTasks.remove(url)?.dispose()
        KLog.info("DownloadViewModel", "cancelDownload $url")
        val file = getCacheFile(url)
        if (file.exists()) {
            file.delete()
        }
        // This toast shows even when no task existed for the url.
        ToastUtil.show(R.string.download_video_cancel)
    }

    /**
     * Called from the download map step, so it runs on the io thread.
     */
    private fun refreshMedia(file: File) {
        val mimeType = arrayOf("video/mp4")
        FileUtil.refreshGallery(RuntimeInfo.getAppContext(), file, mimeType)
        KLog.info("DownloadViewModel", "refreshMedia ${file.path}")
    }

    companion object
}
