/*
 * Fetches one agent's conversations page by page, plus the user's message-filter type, from
 * MessageRepository and exposes each result as LiveData. Every request runs on the io scheduler
 * and delivers on the main thread, where the LiveData value is set, and each Disposable is
 * collected in disposables. Paging keeps a single cursor: a refresh sends 0, and each success
 * stores the page's lastCursor for the next non-refresh call. On failure the error goes to
 * showErrorMsg and the matching LiveData is set to null, so observers must treat null as the
 * failure signal.
 */
package com.cymerio.qassistant.ui.message.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cymerio.framework.log.KLog
import com.cymerio.http.PageResult
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.ui.message.model.Conversation
import com.cymerio.qassistant.ui.message.repository.FilterMsgTypeResponse
import com.cymerio.qassistant.ui.message.repository.MessageRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AgentConversationViewModel : ViewModel() {
    private val repository = MessageRepository()
    private val conversationsData = MutableLiveData<PageResult<Conversation>>()
    /**
     * Cursor sent by the next non-refresh load. For example, a refresh answered with lastCursor 57
     * makes the following load request from 57. A failed load leaves it unchanged, so retrying
     * asks for the same page.
     */
    private var cursor: Long = 0
    val conversations: LiveData<PageResult<Conversation>> = conversationsData

    private val filterTypeData = MutableLiveData<FilterMsgTypeResponse>()
    val filterType: LiveData<FilterMsgTypeResponse> = filterTypeData
    private val disposables = CompositeDisposable()

    fun loadMsgFilterType() {
        KLog.i("AgentConversationViewModel", "requestMsgFilterType")
        repository.requestMsgFilterType().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            KLog.i("AgentConversationViewModel", "requestMsgFilterType $it")
            filterTypeData.value = it
        }, {
            KLog.e("AgentConversationViewModel", "requestMsgFilterType ", it)
            showErrorMsg(it, 2131689907)
            filterTypeData.value = null
        }).apply {
            disposables.add(this)
        }
    }

    fun loadAgentConversations(refresh: Boolean,agentId:Long) {
        KLog.i("AgentConversationViewModel", "requestAgentConversations")
        // The map step runs on the io scheduler, because subscribeOn applies upstream. It unwraps
        // each item's conversation into a new list and builds a fresh PageResult that keeps
        // hasMore, lastCursor and isFirst from the response.
        repository.requestAgentConversations(agentId, if (refresh) 0 else cursor).map { result->
            val newConversationList:MutableList<Conversation> = ArrayList()
            result.data.forEach {
                newConversationList.add(it.conversation)
            }
            PageResult(result.hasMore, result.lastCursor, newConversationList,result.isFirst)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            KLog.i("AgentConversationViewModel", "requestAgentConversations")
            conversationsData.value = it
            cursor = it.lastCursor
        }, {
            KLog.e("AgentConversationViewModel", "requestAgentConversations ", it)
            showErrorMsg(it, 2131689907)
            conversationsData.value = null
        }).apply {
            disposables.add(this)
        }
    }

    /**
     * Only logs the server's reply and does not reload filterType, so call loadMsgFilterType
     * afterwards to observe the stored value.
     */
    fun updateMsgFilterType(type:Int){
        KLog.i("AgentConversationViewModel", "updateMsgFilterType $type")
        repository.updateMsgFilterType(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            KLog.i("AgentConversationViewModel", "updateMsgFilterType $it")
        }, {
            KLog.e("AgentConversationViewModel", "updateMsgFilterType ", it)
            showErrorMsg(it, 2131689907)
        }).apply {
            disposables.add(this)
        }
    }
}
