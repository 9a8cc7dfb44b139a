/*
 * Exposes OSS uploading as an IUploadService routed at /uploader/oss. Each upload call builds a
 * new uploader from the context's bucket, endpoint and auth URL, so calls share no uploader state;
 * init only logs.
 */
package com.cymerio.uploader

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.uploader.IUploadService
import com.cymerio.component.uploader.UploadContext
import com.cymerio.component.uploader.UploadResult
import com.cymerio.framework.log.KLog

import io.reactivex.Observable

import java.io.File

@Route(path = "/uploader/oss")
class OssUploadServiceImpl : IUploadService {

    override fun upload(uploadContext: UploadContext, file: File): Observable<UploadResult> {
        return FileUploaderProvider
                .createUploader(uploadContext.bucket, uploadContext.endpoint, uploadContext.authBaseUrl)
                .upload(file)
    }

    override fun init(context: Context?) {
        KLog.info(TAG, "init oss upload")
    }

    companion object {
        private const val TAG = "OssUploadServiceImpl"
    }
}
