/*
 * Carries the Int result returned for a task state report.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class ReportTaskStateResponse(
    val result: Int
)
