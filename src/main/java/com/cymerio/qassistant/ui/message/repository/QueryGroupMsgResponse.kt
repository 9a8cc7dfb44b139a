package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult
import com.cymerio.qassistant.ui.message.model.GroupMessage
import com.cymerio.qassistant.ui.message.model.GroupMsgProto

/** A page of a group's (or an agent's) messages, newest first; hasMore "1" while older ones remain. */
@Keep
data class QueryGroupMsgResponse(
    val msgs: List<GroupMsgProto>?,
    val hasMore: String?,
    val lastCursor: Long
) {
    /**
     * Any hasMore other than "1", null included, ends paging. Null msgs gives an empty page.
     */
    fun getPage(isFirst: Boolean): PageResult<GroupMessage> =
        PageResult(hasMore == "1", lastCursor, msgs.orEmpty().map { it.genGroupMessage() }, isFirst)
}
