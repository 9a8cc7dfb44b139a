/*
 * Uploads a single file to an OSS bucket and reports the outcome as an Observable with one item.
 * Subscribing stores the emitter, the file and a new object key in fields. performOssUpload then
 * builds a put request with a content type and an MD5 and starts it asynchronously. The SDK
 * callback emits either the object's URL from buildUrl or the error, and disposing cancels the
 * running task. Because this state lives in fields, an instance tracks only its most recent
 * subscription.
 */
package com.cymerio.uploader

import android.webkit.MimeTypeMap

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.common.utils.HttpUtil
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.cymerio.component.uploader.UploadResult
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.util.UUID

internal class OssFileUploader(private val bucket: String, private val mClientProvider: OssClientProvider) : IFileUploader {
    private val disposables = CompositeDisposable()
    /**
     * Replaced on each subscription; the SDK callbacks emit through whichever emitter was stored
     * last.
     */
    private var emitter: ObservableEmitter<in UploadResult>? = null
    private var uploadTask: OSSAsyncTask<PutObjectResult>? = null
    private var objectKey: String = String.empty()
    private var file: File? = null

    override fun upload(file: File): Observable<UploadResult> {
        return Observable
                .create<UploadResult> {
                    // These fields must be set before performOssUpload runs, since it reads them
                    // rather than taking parameters.
                    emitter = it
                    this.file = file
                    // The random UUID prefix keeps keys unique when names repeat; the name goes
                    // into the key URL-encoded.
                    objectKey = "${UUID.randomUUID()}${URLEncoder.encode(file.name, "UTF-8")}"
                    performOssUpload()
                }
                .doOnDispose {
                    // Cancels the in-flight put so the upload stops when the subscriber goes away.
                    uploadTask?.cancel()
                    disposables.dispose()
                }

    }

    private fun performOssUpload() {
        val file = this.file
        // A null or missing file fails the stream at once, without any request being made.
        if (file == null || !file.exists()) {
            emitter?.onError(NullPointerException("no file"))
            return
        }
        KLog.info(TAG, "Begin Upload ${file.absolutePath}")
        val putObjectRequest = PutObjectRequest(bucket, objectKey, file.absolutePath).apply {
            // Progress is only logged; the stream receives no intermediate results.
            progressCallback = OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                KLog.info(TAG, "performOssUpload $currentSize/$totalSize")
            }
            metadata = ObjectMetadata().apply {
                contentType = getMimeType(file)
                // The MD5 is computed by reading the whole file on the subscribing thread before
                // the request starts; it is sent as Content-MD5 so the server can check the
                // received body.
                contentMD5 = BinaryUtil.calculateBase64Md5(file.absolutePath)
            }
        }
        // 异步执行上传
        uploadTask?.cancel()
        // Each upload creates a new client; asyncPutObject returns immediately and the outcome
        // arrives in this callback.
        uploadTask = mClientProvider.createClient(bucket).asyncPutObject(putObjectRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                KLog.info(TAG, "onFailure $clientExcepion $serviceException")
                // If both exceptions are null, nothing is emitted and the stream stays open.
                when {
                    clientExcepion != null -> emitter?.onError(clientExcepion)
                    serviceException != null -> emitter?.onError(serviceException)
                }
            }

            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                KLog.info(TAG, "onSuccess ")
                // The single result carries 100 and the object URL, and the stream then completes.
                emitter?.onNext(UploadResult(100, buildUrl()))
                emitter?.onComplete()
            }
        })
    }

    /**
     * The object's URL as the SDK addresses it: the key encoded as in the request path, the
     * bucket as a subdomain, or as the first path segment for an IP endpoint (path-style).
     */
    private fun buildUrl(): String {
        val endpoint = mClientProvider.endpointUrl()
        val uri = URI(if (endpoint.contains("://")) endpoint else "https://$endpoint")
        val key = HttpUtil.urlEncode(objectKey, "utf-8")
        return if (OSSUtils.isValidateIP(uri.host)) {
            "${uri.scheme}://${uri.rawAuthority}/$bucket/$key"
        } else {
            "https://$bucket.${uri.rawAuthority}/$key"
        }
    }

    private fun getMimeType(file: File): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        // A missing extension or one MimeTypeMap does not know gives an empty type string.
        val type = extension?.let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        } ?: ""
        KLog.info(TAG, "GetMimeType File:${file.name} -> $type")
        return type
    }

    companion object {
        private const val TAG = "OssFileUploader"
    }
}
