/*
 * Downloads videos by URL into the movies directory, publishing progress through LiveData and
 * keeping one Rx subscription per URL. downloadVideo asks for storage permission, then streams
 * progress from the download service; at 100 the file gets an .mp4 suffix and is passed to the
 * gallery refresh. The URL map blocks duplicate starts and lets cancelDownload dispose a task and
 * delete its partial file, while the CompositeDisposable stops every remaining download when the
 * ViewModel is cleared.
 */
package com.cymerio.howugo.download

import android.Manifest
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.Constants
import com.cymerio.component.dowloader.IDownloadService
import com.cymerio.framework.commonutil.util.FileUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.goods.R
import com.cymerio.widget.toast.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

class DownloadViewModel : ViewModel() {

  private val progress = MutableLiveData<Int>()
  val progressData: LiveData<Int> = progress
  /**
   * Holds every download subscription, so disposing it in onCleared ends them all at once.
   */
  var disposables = CompositeDisposable()
  /**
   * Keyed by URL; an entry exists only while that download is running.
   */
  var downloadTasks = mutableMapOf<String, Disposable>()

  override fun onCleared() {
    super.onCleared()
    disposables.dispose()
  }

  /**
   * The last path segment of the URL without its extension, so "https://cdn.x/v/abc.mp4" gives
   * "abc"; falls back to a random UUID when that is blank.
   */
  private fun getFileName(fileUrl: String): String {
    var ret = fileUrl.substringBefore('?').substringBefore('#').substringAfterLast('/').substringBefore('.')
    if (ret.isBlank()) {
      ret = UUID.randomUUID().toString()
    }
    return ret
  }

  private fun getDownloadFile(url: String): File {
    val parentFile = File(Constants.instance.getMoviesPath())
    if (!parentFile.exists()) {
      parentFile.mkdirs()
    }
    return File(parentFile, getFileName(url))
  }

  private fun createDownloadObservable(url: String): Observable<Int> {
    // Invalid URLs become an error stream, so they end in the subscriber's failure branch rather
    // than throwing here.
    if (url.isEmpty() || !url.startsWith("http")) {
      return Observable.error(RuntimeException("video url is empty or not start with http"))
    }
    val parentFile = File(Constants.instance.getMoviesPath())
    if (!parentFile.exists()) {
      parentFile.mkdirs()
    }
    return ARouter.getInstance()
      .navigation(IDownloadService::class.java)
      .downloadToFile(url, getDownloadFile(url))
      .map {
        KLog.debug(TAG, "download $it")
        // The saved file has no extension because getFileName strips it, so the suffix is added
        // once the download reaches 100.
        if (it.progress == 100) {
          val lastFile = File(it.path)
          val targetFile = File(it.path + ".mp4")
          lastFile.renameTo(targetFile)
          refreshMedia(targetFile)
          lastFile.delete()
        }
        // Only the percentage travels on to the subscriber.
        it.progress
      }
  }

  fun downloadVideo(activity: FragmentActivity, url: String) {
    val task = downloadTasks[url]
    if (task != null) {
      KLog.info(TAG, "downloadVideo $url exists")
      activity.toast(R.string.download_task_exists)
      return
    }
    // Resets observers to zero before the new task starts reporting.
    progress.postValue(0)
    val disposable = RxPermissions(activity)
      .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
      .map { pass ->
        if (!pass) throw RuntimeException("需要授权手机读写文件权限")
      }
      .flatMap {
        // Reached only when permission was granted, since a denial throws in the map above and
        // goes straight to the error branch.
        createDownloadObservable(url)
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnTerminate {
        // Runs on both completion and error, freeing the URL so it can be downloaded again.
        downloadTasks.remove(url)
        KLog.debug(TAG, "downloadVideo doOnTerminate")
      }
      .subscribe({
        KLog.info(TAG, "downloadVideo $it")
        progress.value = it
      }, {
        KLog.error(TAG, "downloadVideo", it)
        ToastUtil.showToast(R.string.download_video_failed)
        // A null value tells observers that the download failed.
        progress.value = null
        val file = getDownloadFile(url)
        //删除无效下载文件
        if (file.exists()) {
          file.delete()
        }
      }, {
        ToastUtil.showToast(R.string.download_video_success)
        KLog.debug(TAG, "downloadVideo finish")
      })
    disposables.add(disposable)
    // Stored after subscribe so cancelDownload can find and dispose this task.
    downloadTasks[url] = disposable
  }

  fun cancelDownload(url: String) {
    // Disposal is skipped when no task exists, but the file cleanup below still runs.
    downloadTasks.remove(url)?.dispose()
    KLog.info(TAG, "cancelDownload $url")
    val file = getDownloadFile(url)
    //删除无效下载文件
    if (file.exists()) {
      file.delete()
    }
    ToastUtil.showToast(R.string.download_video_cancel)
  }

  /**
   * 刷新系统相册
   */
  private fun refreshMedia(file: File)  {
    // A one-element array naming the MIME type for the gallery refresh.
    val strs = Array(1) { "video/mp4" }
    FileUtil.refreshGallery(RuntimeInfo.appContext, file, strs)
    KLog.info(TAG, "refreshMedia ${file.path}")
  }

  companion object {
    private const val TAG = "DownloadViewModel"
  }
}
