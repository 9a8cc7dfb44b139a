/*
 * Request body for requestTopicList: a search key with cursor and page size.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class SearchTopicReq(
        val key: String,
        val lastCursor: Long,
        val pageSize: Int
)
