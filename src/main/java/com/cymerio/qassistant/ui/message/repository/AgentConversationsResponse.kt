/*
 * Holds one page of GroupConversation results with a string more-flag and a cursor, and converts
 * it to a PageResult.
 */
package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult
import com.cymerio.qassistant.ui.message.model.GroupConversation

@Keep
data class AgentConversationsResponse(
    val msgs: List<GroupConversation>,
    val hasMore: String,
    val lastCursor: Long
) {

    /**
     * Only the exact string "1" means more pages; any other value, such as "true", ends paging.
     */
    fun getPage(isInit: Boolean): PageResult<GroupConversation> =
        PageResult(hasMore == "1", lastCursor, msgs, isInit)
}
