/*
 * Wraps the current headline messages with the last message id, and exposes them converted to
 * NewsMessage.
 */
package com.cymerio.qassistant.news.model

import androidx.annotation.Keep

@Keep
data class ListCurrentHeadlineMessagesResponse(
    val lastMsgId: Long,
    val messages: List<HeadlineMessage>
) {
    val newsMsgList: List<NewsMessage>
        get() = messages.map { it.newsMessage }

    /**
     * Decides by lastMsgId alone, not by the messages list: 0 gives false.
     */
    fun hasMsg(): Boolean = lastMsgId != 0L
}
