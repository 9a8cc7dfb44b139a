/*
 * ARouter service at /downloader/okfiledownload that implements IDownloadService. Each call is
 * delegated to a new downloader from FileDownloaderProvider. The init method turns on okdownload's
 * console logging when RuntimeInfo.debug is set.
 */
package com.cymerio.downloader

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.dowloader.DownloadResult
import com.cymerio.component.dowloader.IDownloadService
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.liulishuo.okdownload.core.Util

import io.reactivex.Observable

import java.io.File

import kotlin.Pair

@Route(path = "/downloader/okfiledownload")
class OkFileDownloadServiceImpl : IDownloadService {

    override fun downloadUrls(parentDir: File, urls: List<String>):
            Observable<DownloadResult> {

        // Each call gets a new MultiFileDownloader, so one call's batch never cancels another's.
        return FileDownloaderProvider.createMultiFileDownloader().download(parentDir, urls)
    }

    override fun downloadNamedFiles(parentDir: File, taskDescriptor: List<Pair<String, String>>)
            : Observable<DownloadResult> {

        return FileDownloaderProvider.createFileDownloader().downloadTasks(parentDir, taskDescriptor)
    }

    override fun downloadToFile(url: String, saveFile: File): Observable<DownloadResult> {
        return FileDownloaderProvider.createFileDownloader().downloadFile(url, saveFile)
    }

    /**
     * Only logs and, in debug, enables okdownload's own console output; the downloaders need no
     * setup here.
     */
    override fun init(context: Context) {
        KLog.i("OkFileDownloadServiceImpl", "init")
        // debug enable way
        if (RuntimeInfo.debug) Util.enableConsoleLog()
    }
}
