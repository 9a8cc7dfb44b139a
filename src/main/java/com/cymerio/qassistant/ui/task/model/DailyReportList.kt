/*
 * Wraps an array of report strings; equals and hashCode use object identity, not the array
 * contents.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class DailyReportList(
    val rlist: Array<String>
) {
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
