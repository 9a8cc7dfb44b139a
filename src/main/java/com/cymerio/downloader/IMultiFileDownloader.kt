/*
 * Contract for downloading a list of URLs into one directory as DownloadResult events.
 */
package com.cymerio.downloader

import com.cymerio.component.dowloader.DownloadResult

import io.reactivex.Observable

import java.io.File

interface IMultiFileDownloader {
    fun download(parentDir: File, urls: List<String>): Observable<DownloadResult>
}
