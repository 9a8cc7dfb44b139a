/*
 * Reply to a share report, holding the server's integer result and received fields.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep

@Keep
data class ReportRes(
    val result: Int,
    val received: Int
)
