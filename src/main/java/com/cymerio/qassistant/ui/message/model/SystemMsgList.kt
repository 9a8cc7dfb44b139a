/*
 * Holds one page of system notices and turns it into a PageResult.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

import com.cymerio.http.PageResult

@Keep
data class SystemMsgList(
        val hasMore: Int,
        val lastCursor: Long,
        val msglist: List<SystemMsg>,
        val total: Int
) {
    fun getPageResult(reset: Boolean = false): PageResult<SystemMsg> {
        // Any nonzero hasMore counts as more pages, unlike QueryUserMsgRes, which needs exactly 1.
        return PageResult(hasMore != 0, lastCursor, msglist, reset)
    }
}
