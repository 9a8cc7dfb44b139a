/*
 * Contract for single-file downloads, each reported as an Observable of DownloadResult;
 * downloadTasks takes string pairs placed under parentDir.
 */
package com.cymerio.downloader

import com.cymerio.component.dowloader.DownloadResult

import io.reactivex.Observable

import java.io.File

import kotlin.Pair

interface IFileDownloader {
    fun downloadFile(url: String, saveFile: File): Observable<DownloadResult>
    fun downloadTasks(parentDir: File, taskDescriptor: List<Pair<String, String>>): Observable<DownloadResult>
}
