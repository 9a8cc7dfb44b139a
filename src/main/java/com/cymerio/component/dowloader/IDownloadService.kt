/*
 * Declares an ARouter provider that downloads either to one file or to a directory, by URL list or
 * by named pairs. Each call reports its progress as DownloadResult values through an Observable.
 */
package com.cymerio.component.dowloader

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable
import java.io.File

interface IDownloadService : IProvider {
    fun downloadToFile(url: String, file: File): Observable<DownloadResult>
    fun downloadNamedFiles(dir: File, namedFiles: List<Pair<String, String>>): Observable<DownloadResult>
    fun downloadUrls(dir: File, urls: List<String>): Observable<DownloadResult>
}
