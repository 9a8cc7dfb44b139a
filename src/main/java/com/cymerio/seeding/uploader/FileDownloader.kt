/*
 * Looks up the IDownloadService implementation through ARouter on every call and forwards the
 * request to it, returning its DownloadResult stream; files are saved under parentDir, either from
 * name-and-URL pairs or from plain URLs.
 */
package com.cymerio.seeding.uploader

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.dowloader.DownloadResult
import com.cymerio.component.dowloader.IDownloadService
import io.reactivex.Observable
import java.io.File

object FileDownloader {

    fun downloadWithDescriptors(parentDir: File, tasksDescriptor: List<Pair<String,String>>): Observable<DownloadResult> {
        return ARouter.getInstance().navigation(IDownloadService::class.java)
                .downloadNamedFiles(parentDir, tasksDescriptor)
    }

    fun downloadUrls(parentDir: File, urls: List<String>): Observable<DownloadResult> {
        return ARouter.getInstance().navigation(IDownloadService::class.java)
                .downloadUrls(parentDir, urls)
    }

}
