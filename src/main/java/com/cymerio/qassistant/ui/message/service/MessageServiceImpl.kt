/*
 * Polls the first page of user chats on a fixed timer and turns each answer into the largest
 * createtime on that page, so a listener can compare it with the last time it saw.
 */
package com.cymerio.qassistant.ui.message.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.qassistant.ui.message.repository.MessageRepository
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Checks the first conversation page every POLL_SECONDS while someone listens, and reports the
 * time of its newest conversation.
 */
@Route(path = "/message/service")
class MessageServiceImpl : IMessageService {

    private val repository = MessageRepository()

    override fun init(context: Context?) {}

    /**
     * The first check fires POLL_SECONDS after subscribing, not at once. flatMap lets two checks
     * overlap if an answer takes longer than the interval.
     */
    override fun listenMessageListUpdate(): Observable<MessageListUpdate> =
        Observable.interval(POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS)
            .flatMap {
                // A failed check emits nothing instead of ending the stream, so polling goes on;
                // an empty page emits 0.
                repository.querySumMsg2(0)
                    .map { page -> MessageListUpdate(page.data.maxOfOrNull { it.createtime.toLongOrZero() } ?: 0L) }
                    .onErrorResumeNext(Observable.empty())
            }

    companion object {
        const val POLL_SECONDS = 30L
    }
}
