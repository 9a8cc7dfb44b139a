/*
 * Wraps the message HTTP API in Rx calls and turns most raw answers into a PageResult, so a screen
 * can tell a first page from a later one. Each paged call passes the caller's cursor straight to
 * the API and marks the result as first exactly when that cursor is 0. The next request should
 * then pass the lastCursor carried by the returned page. The three overrides supply the host
 * provider, the OkHttp client and the API interface that the base class works with.
 */
package com.cymerio.qassistant.ui.message.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.message.model.AgentConversation
import com.cymerio.qassistant.ui.message.model.GroupConversation
import com.cymerio.qassistant.ui.message.model.SumMsgInfo
import com.cymerio.qassistant.ui.message.model.SystemMsg
import com.cymerio.qassistant.ui.message.model.SystemMsgList
import com.cymerio.qassistant.ui.message.model.UpdateMsgState
import com.cymerio.qassistant.ui.message.model.UserMessage
import io.reactivex.Observable
import okhttp3.OkHttpClient

/** Conversations, user chats, system notices and the agent centre's filter; cursor 0 = first page. */
class MessageRepository : BaseHttpRepository<MessageApi>() {

    /**
     * A new host provider and a new client are created on each call of these overrides.
     */
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.createClient()

    override fun getApiClass(): Class<MessageApi> = MessageApi::class.java

    /**
     * hasMore arrives as an Int, so only the value 1 means more pages, and a null data list
     * becomes empty; e.g. querySumMsg2(0) yields a page with isFirst true.
     */
    fun querySumMsg2(lastCursor: Long): Observable<PageResult<SumMsgInfo>> =
        getApi().querySumMsg(lastCursor).map { PageResult(it.hasMore == 1, it.lastCursor, it.data.orEmpty(), lastCursor == 0L) }

    fun queryUserMsg2(lastCursor: Int, uid: String): Observable<PageResult<UserMessage>> =
        getApi().queryUserMsg(uid, lastCursor).map { it.getPage(lastCursor == 0) }

    /**
     * Always asks with cursor 0 and a second argument of 1, and returns the raw answer rather than
     * a PageResult.
     */
    fun querySystemMsgList(): Observable<SystemMsgList> = getApi().querySystemMsg(0, 1)

    fun requestSystemMsgList(lastCursor: Long): Observable<PageResult<SystemMsg>> =
        getApi().querySystemMsg(lastCursor).map { it.getPageResult(lastCursor == 0L) }

    fun requestAgentConversation2(): Observable<AgentConversation> = getApi().getAgentConversation()

    fun requestAgentConversations(agentId: Long, lastCursor: Long): Observable<PageResult<GroupConversation>> =
        getApi().listGroupConversations(agentId, lastCursor).map { it.getPage(lastCursor == 0L) }

    fun requestMsgFilterType(): Observable<FilterMsgTypeResponse> = getApi().getMsgFilterType()

    fun updateMsgFilterType(type: Int): Observable<UpdateMsgState> = getApi().updateMsgFilterType(type)
}
