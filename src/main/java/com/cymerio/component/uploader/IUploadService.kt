/*
 * ARouter provider contract: upload a file under an UploadContext, observed as UploadResult
 * values.
 */
package com.cymerio.component.uploader

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable
import java.io.File

interface IUploadService : IProvider {

    fun upload(uploadContext: UploadContext, file: File): Observable<UploadResult>
}
