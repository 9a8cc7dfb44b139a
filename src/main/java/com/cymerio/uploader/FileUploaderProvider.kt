/*
 * Builds an OSS uploader for one bucket, whose client gets its credentials from the auth service
 * at the given base URL.
 */
package com.cymerio.uploader

internal object FileUploaderProvider {
    fun createUploader(bucket: String, endpoint: String, authBaseUrl: String): IFileUploader {
        return OssFileUploader(
            bucket, OssClientProvider(
                endpoint, LaikeAuthCredentialsProvider(authBaseUrl)
            )
        )
    }
}
