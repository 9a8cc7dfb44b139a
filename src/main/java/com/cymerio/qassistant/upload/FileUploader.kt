/*
 * Builds an upload request for one file and hands it to the upload service found through ARouter,
 * returning that service's Observable result. Only the auth base URL changes from call to call;
 * getBaseUrl picks it from EnvSetting.isRelease.
 */
package com.cymerio.qassistant.upload

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.uploader.IUploadService
import com.cymerio.component.uploader.UploadContext
import com.cymerio.component.uploader.UploadResult
import com.cymerio.http.EnvSetting
import io.reactivex.Observable
import java.io.File

object FileUploader {

    fun upload(file: File): Observable<UploadResult> {
        // The service is looked up on every call rather than cached.
        val service = ARouter.getInstance().navigation(IUploadService::class.java)
        // Uploads go to a fixed bucket and endpoint; only authBaseUrl varies, following the
        // environment chosen by getBaseUrl.
        val context = UploadContext(
            bucket = "app-common",
            endpoint = "oss-cn-shenzhen.aliyuncs.com",
            authBaseUrl = getBaseUrl()
        )
        return service.upload(context, file)
    }

    fun getBaseUrl(): String {
        // An isRelease of 0 selects the primary base URL; any other value, such as 1, selects the
        // secondary one.
        return if (EnvSetting.isRelease == 0) {
            "https://www.primary.example/api/"
        } else {
            "https://www.secondary.example/api/"
        }
    }

}
