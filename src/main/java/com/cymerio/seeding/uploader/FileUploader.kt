/*
 * Sends a file to the IUploadService found through ARouter with a fixed UploadContext, and can
 * reduce the progress stream to just the final stored URL.
 */
package com.cymerio.seeding.uploader

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.uploader.IUploadService
import com.cymerio.component.uploader.UploadContext
import com.cymerio.component.uploader.UploadResult
import com.cymerio.http.EnvSetting
import io.reactivex.Observable
import java.io.File

object FileUploader {

    /**
     * Read on every access, so an environment switch applies to the next upload; env 0 picks the
     * first base URL, any other value the second.
     */
    val apiBaseUrl : String get() {
        return if (EnvSetting.getEnv() == 0) "https://www.primary.example/api/" else "https://www.secondary.example/api/"
    }

    fun upload(file: File): Observable<UploadResult> {
        return ARouter.getInstance().navigation(IUploadService::class.java)
                .upload(UploadContext("laike-common", "oss-cn-shenzhen.aliyuncs.com", apiBaseUrl), file)
    }

    /** Uploads the file at path and emits the URL it was stored under, once the upload completes. */
    fun uploadedUrl(path: String): Observable<String> {
        return upload(File(path)).filter { it.progress == 100 }.map { it.url }.takeLast(1)
    }
}
