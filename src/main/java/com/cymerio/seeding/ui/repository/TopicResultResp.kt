/*
 * Server response for one page of topics, turned into a PageResult where hasMore counts as true
 * only when the field equals 1.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult
import com.cymerio.seeding.ui.model.TopicModel

@Keep
data class TopicResultResp(
    val hasMore: Int = 0,
    val lastCursor: Long = 0,
    val topicList: MutableList<TopicModel>
) {
    fun getPage(reset: Boolean = false): PageResult<TopicModel> {
        return PageResult(hasMore == 1, lastCursor, topicList, reset)
    }
}
