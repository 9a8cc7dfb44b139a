/*
 * Wraps one page of user messages from a response and converts it into a generic PageResult of
 * UserMessage.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

import com.cymerio.http.PageResult

@Keep
data class QueryUserMsgRes(
        val hasMore: Int,
        val lastCursor: Long,
        val data: List<MsgBody>
) {
    fun getPage(reset: Boolean = false): PageResult<UserMessage> {
        // Only the value 1 means there are more pages; any other number reads as false.
        val hasMore = hasMore == 1
        val data = data.map { it.getUserMessage() }
        return PageResult(hasMore, lastCursor, data, reset)
    }
}
