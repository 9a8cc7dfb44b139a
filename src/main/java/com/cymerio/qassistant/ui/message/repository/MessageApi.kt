package com.cymerio.qassistant.ui.message.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.message.model.AgentConversation
import com.cymerio.qassistant.ui.message.model.QueryUserMsgRes
import com.cymerio.qassistant.ui.message.model.SystemMsgList
import com.cymerio.qassistant.ui.message.model.UpdateMsgState
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Every call sends the login token as X-Auth-Token. The default is read at each call, so a new
 * login applies to the next request. Paged calls default to 20 items per page.
 */
interface MessageApi {

    /** The seller's user chats, one row per user. */
    @GET("msg/querysummsg")
    fun querySumMsg(
        @Query("lastCursor") lastCursor: Long,
        @Query("pageSize") pageSize: Int = 20,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<SumMsgListResponse>

    /** The messages exchanged with one user, newest page first. */
    @GET("msg/queryusermsg")
    fun queryUserMsg(
        @Query("uid") uid: String,
        @Query("lastCursor") lastCursor: Int,
        @Query("pageSize") pageSize: Int = 20,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<QueryUserMsgRes>

    /** System notices; total is the number not yet read. */
    @GET("msg/querysystemmsg")
    fun querySystemMsg(
        @Query("lastCursor") lastCursor: Long,
        @Query("pageSize") pageSize: Int = 20,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<SystemMsgList>

    /** The conversation with the seller's agent. */
    @GET("agent/getAgentConversation")
    fun getAgentConversation(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<AgentConversation>

    /** The gold-group conversations of an agent. */
    @GET("agent/listGroupConversations")
    fun listGroupConversations(
        @Query("agentId") agentId: Long,
        @Query("lastCursor") lastCursor: Long,
        @Query("pageSize") pageSize: Int = 20,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<AgentConversationsResponse>

    /** Which page of the agent message centre the seller sees first. */
    @GET("agent/getMsgFilterType")
    fun getMsgFilterType(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<FilterMsgTypeResponse>

    /**
     * Stores the seller's chosen filter type on the server; the server's reply reports whether the
     * update took effect.
     */
    @GET("agent/updateMsgFilterType")
    fun updateMsgFilterType(
        @Query("type") type: Int,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<UpdateMsgState>
}
