/*
 * Order-list response; getPage wraps olist with lastCursor, and hasMore counts as true only when
 * it equals 1.
 */
package com.cymerio.qassistant.ui.income.repository

import androidx.annotation.Keep

import com.cymerio.http.PageResult
import com.cymerio.qassistant.ui.income.model.SellerOrder

@Keep
data class IncomeRecordsResp2(
        val hasMore: Int,
        val lastCursor: Long,
        val olist: List<SellerOrder>
) {
    fun getPage(refreshOnly: Boolean = false): PageResult<SellerOrder> {
        return PageResult(hasMore == 1, lastCursor, olist, refreshOnly)
    }
}
