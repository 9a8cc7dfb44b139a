/*
 * Holds the bucket, endpoint and auth base URL that an upload needs.
 */
package com.cymerio.component.uploader

data class UploadContext(
        val bucket: String,
        val endpoint: String,
        val authBaseUrl: String
)
