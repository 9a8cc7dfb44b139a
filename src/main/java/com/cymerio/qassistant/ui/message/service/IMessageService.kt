package com.cymerio.qassistant.ui.message.service

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable

/** Tells when the conversation list has changed on the server. */
interface IMessageService : IProvider {
    /** Emits the time (seconds) of the newest conversation each time it is checked. */
    fun listenMessageListUpdate(): Observable<MessageListUpdate>
}

/**
 * lastTime is 0 when the checked page has no conversations.
 */
data class MessageListUpdate(val lastTime: Long)
