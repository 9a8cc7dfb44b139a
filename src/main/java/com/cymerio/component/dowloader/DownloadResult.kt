/*
 * Immutable progress record that download observables emit, pairing a URL with its local path.
 */
package com.cymerio.component.dowloader

import androidx.annotation.Keep

@Keep
data class DownloadResult(
    val progress: Int,
    val url: String,
    val path: String
)
