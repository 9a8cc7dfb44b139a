/*
 * Income-record list response; getPage wraps mlist with lastCursor, and hasMore counts as true
 * only when it equals 1.
 */
package com.cymerio.qassistant.ui.income.repository

import androidx.annotation.Keep

import com.cymerio.http.PageResult
import com.cymerio.qassistant.ui.income.model.MiDetail

@Keep
data class IncomeRecordsResp(
    val hasMore: Int,
    val lastCursor: Long,
    val mlist: List<MiDetail>
) {
    fun getPage(refreshOnly: Boolean = false): PageResult<MiDetail> {
        return PageResult(hasMore == 1, lastCursor, mlist, refreshOnly)
    }
}
