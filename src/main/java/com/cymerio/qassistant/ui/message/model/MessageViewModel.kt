/*
 * Loads the conversation list, per-user message pages, system notices and seller checks for a
 * message screen, and publishes each result through its own LiveData. Every request runs on the io
 * scheduler, and all subscriptions share one CompositeDisposable that onCleared clears. The first
 * conversation page zips the conversation summaries with the group and agent conversations and
 * puts those two at the top; later pages follow the cursor kept in lastCursor. msgTime holds the
 * newest known timestamp, taken from the first page and the agent conversation, and the update
 * listener compares incoming updates against it to raise the new-message flag.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.ui.message.repository.MessageRepository
import com.cymerio.qassistant.ui.message.service.IMessageService
import com.cymerio.qassistant.ui.profile.repository.CheckSellerResponse
import com.cymerio.qassistant.ui.profile.repository.SellerDataRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class MessageViewModel : ViewModel() {
    private val disposables = CompositeDisposable()
    private val messageRepository = MessageRepository()
    private val sellerDataRepository = SellerDataRepository()
    /**
     * Cursor for the next conversation page, updated by fetchSumMsgPage after each page; 0 means
     * the next request is a first page.
     */
    private var lastCursor = 0L
    /**
     * Newest known message time; while it is 0 the update listener never raises the new-message
     * flag.
     */
    private var msgTime = 0L

    private val conversationPage = MutableLiveData<PageResult<Conversation>>()
    val conversationPageLiveData = conversationPage as LiveData<PageResult<Conversation>>

    private val agentConversation = MutableLiveData<Conversation>()
    val agentConversationLiveData = agentConversation as LiveData<Conversation>

    private val groupConversation = MutableLiveData<Conversation>()
    val groupConversationLiveData = groupConversation as LiveData<Conversation>

    private val userMessagePage = MutableLiveData<PageResult<UserMessage>>()
    val userMessagePageLiveData = userMessagePage as LiveData<PageResult<UserMessage>>

    private val systemMsgPage = MutableLiveData<PageResult<SystemMsg>>()
    val systemMsgPageLiveData = systemMsgPage as LiveData<PageResult<SystemMsg>>

    //系统通知数量刷新
    private val systemMsgNum = MutableLiveData<Int>()
    val systemMsgNumLiveData = systemMsgNum as LiveData<Int>

    private val buyerType = MutableLiveData<Pair<String,CheckSellerResponse>>()
    val buyerTypeLiveData = buyerType as LiveData<Pair<String,CheckSellerResponse>>

    //有新消息
    private val hasNewMessage = MutableLiveData<Boolean>()
    val hasNewMessageLiveData = hasNewMessage as LiveData<Boolean>

    init {
        // Started at construction, so the listener stays active until onCleared disposes it.
        listenMessageList()
    }

    //监听会话列表是否有变化
    private fun listenMessageList() {
        //有新进来的消息需要新消息标题是亮起来
        val disposable = ARouter.getInstance().navigation(IMessageService::class.java)
                .listenMessageListUpdate()
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Example: with msgTime 1000, an update with lastTime 1200 sets the flag and
                    // one with lastTime 900 does not; before any first page loads, msgTime 0
                    // suppresses the flag.
                    if (msgTime != 0L && msgTime < it.lastTime) {
                        // This runs on the io scheduler, so the flag is posted to the main thread.
                        hasNewMessage.postValue(true)
                    }
                    KLog.i(TAG, "listenMessageList $it msgTime:$msgTime")
                }, {
                    KLog.e(TAG, "listenMessageList ", it)
                })
        disposables.add(disposable)
    }

    //查询未读系统消息数量
    fun querySystemMsgNum() {
        val disposable = messageRepository.querySystemMsgList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "querySystemMsgNum systemMsgNum = ${it?.total}")
                    // A null total and a failed request both post 0.
                    systemMsgNum.postValue(it?.total ?: 0)

                }, {
                    KLog.e(TAG, "querySystemMsgNum ", it)
                    systemMsgNum.postValue(0)
                })
        disposables.add(disposable)
    }

    //第一次获取会话列表
    fun reqFirstConversationPage() {
        // zip emits only after all three sources emit; agent failures are replaced by a fallback,
        // so only a failure of the summary page fails the whole result.
        val disposable = Observable.zip(fetchSumMsgPage(lastCursor),
                requestGroupConversation(),
                requestAgentConversation(),
                Function3<PageResult<Conversation>, GroupConversation, AgentConversation, PageResult<Conversation>> { t1, t2, t3 ->
                    val result = t1.data.toMutableList()
                    if (t2.groupId != 0L) {
                        // Group is inserted before agent, so the agent ends up first: [a, b]
                        // becomes [group, a, b], then [agent, group, a, b].
                        result.add(0,t2.conversation)
                    }
                    if (t3.agentId.isNotBlank()) {
                        result.add(0,t3.conversation)
                    }
                    // The last argument marks the merged result as a first page.
                    PageResult(t1.hasMore,t1.lastCursor,result,true)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    conversationPage.postValue(it)
                    KLog.i(TAG, "getFirstConversationPage $it")
                }, {
                    it.showErrorMsg(R.string.error_msg_get_data_failed)
                    // Posting null tells observers the load failed.
                    conversationPage.postValue(null)
                    KLog.e(TAG, "getFirstConversationPage", it)
                })
        disposables.add(disposable)
    }

    private fun requestGroupConversation(): Observable<GroupConversation> {
        // Emits one fixed GroupConversation whose groupId is 0.
        return Observable.just(GroupConversation(0,String.empty,String.empty,String.empty,0,0,1))
    }

    private fun requestAgentConversation(): Observable<AgentConversation> {
        // Errors are logged and replaced by a placeholder AgentConversation, so neither the zip
        // nor reloadAgentConversation receives an error.
        return messageRepository.requestAgentConversation2()
                .doOnNext {
                    // Only raises msgTime: from 500, an uptime of 800 gives 800, while an uptime
                    // of 300 leaves it at 500.
                    if (msgTime < it.uptime) {
                        msgTime = it.uptime
                    }
                }
                .doOnError {
                    KLog.e(TAG, "requestAgentConversation", it)
                }
                .onErrorResumeNext(Observable.just(
                        AgentConversation(0, String.empty,0, String.empty, String.empty, String.empty,
                        String.empty, String.empty, 0 , String.empty)))
        //网络失败，model保存的数据没有了，客服的会话也看不到了，需要做模拟会话处理
    }

    //重新加载客服会话
    fun reloadAgentConversation() {
        val disposable = requestAgentConversation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "reloadAgentConversation $it")
                    // After a failure this posts the placeholder's conversation, because the error
                    // was already turned into a normal value.
                    agentConversation.postValue(it.conversation)
                }, {
                    KLog.e(TAG, "reloadAgentConversation", it)
                })
        disposables.add(disposable)
        // Reloading the agent conversation also reloads the group conversation.
        reloadGroupConversation()
    }

    //重新加载群会话
    fun reloadGroupConversation() {
        val disposable = requestGroupConversation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "reloadGroupConversation $it")
                    groupConversation.postValue(it.conversation)
                }, {
                    KLog.e(TAG, "reloadGroupConversation", it)
                })
        disposables.add(disposable)
    }

    //查询会话列表
    fun querySumMsgList(refresh: Boolean) {
        KLog.i(TAG, "querySumMsgList")
        // A refresh resets the cursor, so the branch below reloads the first page together with
        // its group and agent entries.
        if(refresh) {
            lastCursor = 0L
        }
        if (lastCursor == 0L) {
            reqFirstConversationPage()
        } else {
            reqNextPageList(lastCursor)
        }
    }

    //查询会话列表下一个分页
    private fun reqNextPageList(lastCursor: Long) {
        // The parameter shadows the field; fetchSumMsgPage still advances the field through
        // this.lastCursor.
        val disposable = fetchSumMsgPage(lastCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "reqNextPageList msgSize = ${it.data.size}")
                    conversationPage.postValue(it)
                }, {
                    KLog.e(TAG, "reqNextPageList ", it)
                    it.showErrorMsg(R.string.error_msg_get_data_failed)
                    conversationPage.postValue(null)
                })
        disposables.add(disposable)
    }

    private fun fetchSumMsgPage(lastCursor: Long) : Observable<PageResult<Conversation>>{
        return messageRepository.querySumMsg2(lastCursor)
                .map {
                    // Only a first page resets msgTime, using the first item's createtime; an
                    // empty page or an unparsable value gives 0.
                    if(lastCursor == 0L) {
                        msgTime = it.data.firstOrNull()?.createtime?.toLongOrZero() ?: 0L
                    }
                    // Stores the server cursor so that the next querySumMsgList(false) continues
                    // from here.
                    this.lastCursor = it.lastCursor
                    PageResult(it.hasMore, it.lastCursor, it.data.map { sumMsgInfo -> sumMsgInfo.conversation }, it.isFirst)
                }
    }

    //查询用户消息列表
    fun queryUserMsgList(refresh: Boolean, uid: String) {
        KLog.i(TAG, "queryUserMsgList")
        // The cursor comes from the last page posted; if no page has been posted yet, or the last
        // request failed and posted null, paging restarts at 0.
        val lastCursor = if(refresh) {
            0
        } else {
            // The stored Long cursor is narrowed to Int for queryUserMsg2.
            userMessagePageLiveData.value?.lastCursor?.toInt() ?: 0
        }
        val disposable = messageRepository.queryUserMsg2(lastCursor, uid)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "queryUserMsgList uid = $uid")
                    // Direct assignment works here because observeOn delivers on the main thread.
                    userMessagePage.value = it
                }, {
                    KLog.e(TAG, "queryUserMsgList ", it)
                    userMessagePage.value = null
                    it.showErrorMsg(R.string.error_msg_get_data_failed)
                })
        disposables.add(disposable)
    }

    //查询系统通知列表
    fun querySystemMsg(refresh: Boolean) {
        var lastCursor = 0L
        if(!refresh) {
            // Continues from the last posted page; a null page after a failure restarts at 0.
            lastCursor = systemMsgPageLiveData.value?.lastCursor ?: 0L
        }
        KLog.i(TAG,"querySystemMsg lastCursor:$lastCursor")
        val disposable = messageRepository.requestSystemMsgList(lastCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG, "querySystemMsg systemMsgSize = ${it.data.size}")
                    systemMsgPage.value = it
                }, {
                    KLog.e(TAG, "querySystemMsg ", it)
                    // Unlike the other list queries, a failure here clears the page without
                    // showing an error message.
                    systemMsgPage.value = null
                })
        disposables.add(disposable)
    }

    fun getBuyerType(uid: String) {
        KLog.i(TAG,"getBuyerType uid:$uid")
        val disposable = sellerDataRepository.checkSeller(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KLog.i(TAG,"getBuyerType result = $it")
                    // Pairs the uid with the response so observers can tell which user the result
                    // belongs to; on failure only a log entry is written and the LiveData keeps
                    // its old value.
                    buyerType.value = Pair(uid,it)
                },{
                    KLog.e(TAG,"getBuyerType ",it)
                })
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the update listener and every request still running, so no callback posts to
        // this ViewModel after it is cleared.
        disposables.clear()
    }

    companion object {
        private const val TAG = "MessageViewModel"
    }
}
