/*
 * Carries one page of invitation codes with its cursor and turns it into a PageResult.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep
import com.cymerio.http.PageResult

@Keep
data class ListInvCodesResp(
        val total: Int,
        val lastCursor: Long,
        val hasMore: String,
        val codes: List<InvitationCode>,
) {
    /**
     * isFirstPage defaults to false, so a caller loading the first page must pass true itself;
     * lastCursor is passed through unchanged.
     */
    fun getPage(isFirstPage: Boolean = false) = PageResult(
            hasMore = hasMore == "1",
            lastCursor = lastCursor,
            data = codes,
            isFirst = isFirstPage,
    )
}
