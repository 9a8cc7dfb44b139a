/*
 * Report envelope pairing a ReportInfo with its creation time in Unix seconds.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep

@Keep
data class PayLoad(
    var ts: Long = System.currentTimeMillis() / 1000,
    var data: ReportInfo
)
