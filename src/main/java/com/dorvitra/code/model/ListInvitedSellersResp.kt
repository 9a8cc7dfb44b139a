/*
 * Carries one page of invited sellers and turns it into a PageResult; total is not copied into the
 * page.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep
import com.cymerio.http.PageResult

@Keep
data class ListInvitedSellersResp(
        val total: Int,
        val lastCursor: Long,
        val hasMore: String,
        val invited: List<InvitedSeller>,
) {
    /**
     * As in the other list responses, only the string "1" sets hasMore to true.
     */
    fun getPage(isFirstPage: Boolean = false) = PageResult(
            hasMore = hasMore == "1",
            lastCursor = lastCursor,
            data = invited,
            isFirst = isFirstPage,
    )
}
