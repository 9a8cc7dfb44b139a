/*
 * Batches several PayLoad entries into one body for a single report.
 */
package com.cymerio.seeding.ui.share

import androidx.annotation.Keep

@Keep
data class ReportData(
    var payload: List<PayLoad>
)
