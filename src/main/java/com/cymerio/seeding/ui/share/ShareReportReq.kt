/*
 * Data holder pairing an spuid with optional RecData; @Keep preserves it.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep
import com.cymerio.component.share.RecData

@Keep
data class ShareReportReq(
    val spuid: Int,
    val rec: RecData? = null
)
