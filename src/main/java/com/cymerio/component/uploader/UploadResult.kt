/*
 * One upload update: progress defaults to 0, and url defaults to String.empty.
 */
package com.cymerio.component.uploader

import com.cymerio.framework.lang.empty

data class UploadResult(
        val progress: Int = 0,
        val url: String = String.empty
)
