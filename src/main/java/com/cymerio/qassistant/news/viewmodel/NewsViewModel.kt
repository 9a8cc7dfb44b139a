package com.cymerio.qassistant.news.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.news.model.NewsMessage
import com.cymerio.qassistant.news.repository.NewsRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The headline ticker's messages: while the loop runs it asks every POLL_SECONDS for the messages
 * after the last one seen and queues them; the bar takes them one by one with pollLatestMessage.
 * The list screen loads the full list once.
 */
class NewsViewModel : ViewModel() {

    private val repository = NewsRepository()
    private val disposables = CompositeDisposable()
    private var loop: Disposable? = null
    /**
     * Starts at 0, so the first poll asks for every message after id 0. Each reply that has
     * messages moves it forward.
     */
    private var lastMsgId = 0L
    /**
     * It is only touched on the main thread: the subscriber observes on it, and pollLatestMessage
     * is expected to be called there.
     */
    private val queue = ArrayDeque<NewsMessage>()
    private val unread = MutableLiveData<List<NewsMessage>>()
    private val messages = MutableLiveData<List<NewsMessage>>()

    fun getUnread(): LiveData<List<NewsMessage>> = unread

    fun getMessages(): LiveData<List<NewsMessage>> = messages

    /** The oldest message not shown yet, taken off the queue; null when none is waiting. */
    fun pollLatestMessage(): NewsMessage? = queue.removeFirstOrNull()

    fun startLoop() {
        // This returns while a loop runs. A null or disposed loop starts a new one.
        if (loop?.isDisposed == false) return
        // The first poll is immediate. concatMap waits for each request before the next, and a
        // failed poll is dropped as empty so the interval keeps running.
        loop = Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
            .concatMap { repository.getNearestMsg(lastMsgId).onErrorResumeNext(Observable.empty()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.hasMsg()) {
                    lastMsgId = it.lastMsgId
                    queue.addAll(it.newsMsgList)
                    // This posts a copy of everything still queued, not just the new messages.
                    unread.value = queue.toList()
                }
            }, { KLog.error("NewsViewModel", "headline loop", it) })
        disposables.add(loop!!)
    }

    fun stopLoop() {
        // CompositeDisposable.remove also disposes, which ends the polling.
        loop?.let { disposables.remove(it) }
        loop = null
    }

    fun loadMessages() {
        disposables.add(repository.getNewsMsgList2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ messages.value = it }, {
                KLog.error("NewsViewModel", "headline list", it)
                messages.value = emptyList()
            }))
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    companion object {
        private const val POLL_SECONDS = 30L
    }
}
