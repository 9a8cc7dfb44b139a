/*
 * Response record for a filtered message type: group fields may be null, while agent id and name
 * may not.
 */
package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep

@Keep
data class FilterMsgTypeResponse(
    val type: Int,
    val groupId: Long?,
    val groupName: String?,
    val groupAvatar: String?,
    val agentId: Long,
    val agentName: String,
    val agentAvatar: String?,
    val isOwner: Boolean
)
