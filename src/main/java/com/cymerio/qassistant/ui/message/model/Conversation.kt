/*
 * Holds one row's display data and derives its text: a capped unread badge, a timeline time built
 * from seconds, and a SumMsgInfo for opening the chat. The kind constants drive the is* checks.
 */
package com.cymerio.qassistant.ui.message.model

import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.qassistant.R
import com.cymerio.qassistant.time.formatTimeline

/**
 * One row of the conversation list: a user chat, the agent's conversation or a gold-group
 * conversation (kind USER, AGENT, GROUP). createtime is in seconds.
 */
class Conversation(
    val conversationId: String,
    val name: String,
    val avatar: String,
    val lastMessage: String,
    var unreadCount: Int,
    val isRed: Boolean,
    val createtime: String,
    val kind: Int
) {
    fun isUserChat() = kind == USER

    fun isAgent() = kind == AGENT

    fun isGroup() = kind == GROUP

    val avatarPlaceholderRes: Int
        get() = R.drawable.ic_img_placeholder_user_icon

    val messageText: CharSequence
        get() = lastMessage

    val unreadText: String
        get() = if (unreadCount > 99) "99+" else unreadCount.toString()

    val timeText: CharSequence
        get() {
            // A value that parses to zero or less gives empty text; otherwise seconds become
            // milliseconds, so 60 is passed as 60000.
            val seconds = createtime.toLongOrZero()
            return if (seconds <= 0) "" else formatTimeline(seconds * 1000)
        }

    /**
     * isRed becomes 1 or 0 in the last field.
     */
    fun toSumMsgInfo() = SumMsgInfo(conversationId, name, avatar, lastMessage, createtime, unreadCount, if (isRed) 1 else 0)

    /**
     * Message text and avatar are left out of the string.
     */
    override fun toString() = "Conversation(id=$conversationId, name=$name, kind=$kind, unread=$unreadCount)"

    companion object {
        const val USER = 0
        const val AGENT = 1
        const val GROUP = 2
    }
}
