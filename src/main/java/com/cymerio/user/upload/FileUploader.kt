/*
 * Uploads a file through the IUploadService that ARouter resolves, handing it an UploadContext of
 * two fixed strings plus baseUrl, and returns the service's Observable unchanged.
 */
package com.cymerio.user.upload

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.uploader.IUploadService
import com.cymerio.component.uploader.UploadContext
import com.cymerio.component.uploader.UploadResult
import com.cymerio.http.EnvSetting
import io.reactivex.Observable
import java.io.File

object FileUploader {
    fun upload(file: File): Observable<UploadResult> {
        val uploadService =
            ARouter.getInstance().navigation(IUploadService::class.java)
        val context = UploadContext(
            "laike-common",
            "oss-cn-shenzhen.aliyuncs.com",
            baseUrl
        )
        return uploadService.upload(context, file)
    }

    /**
     * Re-evaluated on each read, so an environment switch takes effect on the next upload;
     * environment code 0 picks the first URL, any other code the second.
     */
    val baseUrl: String
        get() = if (EnvSetting.currentEnv() == 0) {
            "https://www.service-one.example/api/"
        } else {
            "https://www.service-two.example/api/"
        }
}
