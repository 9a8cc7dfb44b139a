package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

/**
 * A gold group's conversation: its last message, the time of that message (seconds) and the
 * unread count; redmsg 1 marks the red dot.
 */
@Keep
data class GroupConversation(
    val groupId: Long,
    val groupName: String,
    val groupAvatar: String,
    val msgtips: String,
    val uptime: Int,
    val needread: Int,
    val redmsg: Int
) {
    /**
     * Only redmsg exactly 1 lights the dot. The numeric group id becomes the row's string id.
     */
    val conversation: Conversation
        get() = Conversation(groupId.toString(), groupName, groupAvatar, msgtips, needread, redmsg == 1, uptime.toString(), Conversation.GROUP)
}
