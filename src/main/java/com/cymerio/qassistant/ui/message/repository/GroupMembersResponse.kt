/*
 * Holds one page of GroupMember results and converts it to a PageResult.
 */
package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult

@Keep
data class GroupMembersResponse(
    val members: List<GroupMember>,
    val hasMore: String,
    val lastCursor: Long
) {

    /**
     * hasMore must equal "1" to signal more pages; isInit is passed through unchanged.
     */
    fun getPage(isInit: Boolean): PageResult<GroupMember> =
        PageResult(hasMore == "1", lastCursor, members, isInit)
}
