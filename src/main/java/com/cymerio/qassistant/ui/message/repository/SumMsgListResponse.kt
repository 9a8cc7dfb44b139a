package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep
import com.cymerio.qassistant.ui.message.model.SumMsgInfo

/** A page of user chats, newest first. */
@Keep
data class SumMsgListResponse(
    val hasMore: Int,
    val lastCursor: Long,
    val data: List<SumMsgInfo>?
)
