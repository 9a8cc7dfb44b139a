/*
 * Contract for uploading one file and reporting the outcome through an Observable.
 */
package com.cymerio.uploader

import com.cymerio.component.uploader.UploadResult

import io.reactivex.Observable

import java.io.File

interface IFileUploader {
    fun upload(file: File): Observable<UploadResult>
}
