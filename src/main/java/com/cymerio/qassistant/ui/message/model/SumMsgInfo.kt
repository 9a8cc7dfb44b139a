package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

@Keep
data class SumMsgInfo(
    val uid: String,
    val nick: String,
    val avatar: String,
    val msgtips: String,
    val createtime: String,
    var needread: Int = 0,
    val redmsg: Int
) {
    // Only redmsg == 1 marks the red dot; the last argument is always 0 (a user chat) here.
    val conversation: Conversation
        get() = Conversation(uid, nick, avatar, msgtips, needread, redmsg == 1, createtime, 0)
}
