/*
 * Pairs a zcId with its count.
 */
package com.cymerio.qassistant.ui.material.model

import androidx.annotation.Keep

@Keep
data class DownloadStat(
    val zcId: String,
    val count: Int
)
