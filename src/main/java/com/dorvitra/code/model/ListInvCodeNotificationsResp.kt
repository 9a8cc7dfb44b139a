/*
 * Wraps one page of invitation-code notifications and turns it into a PageResult for cursor-based
 * paging.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep
import com.cymerio.http.PageResult

@Keep
data class ListInvCodeNotificationsResp(
        val total: Int,
        val lastCursor: Long,
        val hasMore: String,
        val notifications: List<InvCodeNotification>,
) {
    /**
     * hasMore arrives as a string, and only exactly "1" counts as more pages; "0", "true" or any
     * other text gives false.
     */
    fun getPage(isFirstPage: Boolean = false) = PageResult(
            hasMore = hasMore == "1",
            lastCursor = lastCursor,
            data = notifications,
            isFirst = isFirstPage,
    )
}
