package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

/**
 * The conversation with the seller's agent (千盟). A blank agentId means the seller has none.
 * uptime is the time of the last message in seconds.
 */
@Keep
data class AgentConversation(
    val msgId: Long,
    val agentId: String,
    val uptime: Long,
    val agentName: String,
    val agentAvatar: String,
    val msgtips: String,
    val groupId: String,
    val groupName: String,
    val needread: Int,
    val title: String
) {
    /**
     * conversationId is agentId, blank when the seller has no agent. The red dot shows whenever
     * needread is above 0.
     */
    val conversation: Conversation
        get() = Conversation(agentId, agentName, agentAvatar, msgtips, needread, needread > 0, uptime.toString(), Conversation.AGENT)
}
