/*
 * Wraps a list of headline messages with a total count, and maps each to a NewsMessage whenever
 * newsMsgList is read.
 */
package com.cymerio.qassistant.news.model

import androidx.annotation.Keep

@Keep
data class ListHeadlineMessagesResponse(
    val total: Int,
    val messages: List<HeadlineMessage>
) {
    val newsMsgList: List<NewsMessage>
        get() = messages.map { it.newsMessage }
}
