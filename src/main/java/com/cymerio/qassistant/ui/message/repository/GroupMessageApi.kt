/*
 * Retrofit interface declaring four GET endpoints, for group messages, agent messages, group
 * members and member counts, each returning an RxJava Observable. Every method sends the
 * X-Auth-Token header, which defaults to LoginUtil.getToken() evaluated at each call. The paged
 * methods also take a lastCursor and a pageSize defaulting to 50.
 */
package com.cymerio.qassistant.ui.message.repository

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Both message methods use the same path and QueryGroupMsgResponse, one keyed by groupId and one
 * by agentId. In requestMembers the token comes before pageSize, so pass pageSize by name.
 */
interface GroupMessageApi {

    /**
     * 会话中的聊天消息
     */
    @GET("seller/querygroupmsgV1")
    fun requestGroupMsgPage(
        @Query("groupId") groupId: Long,
        @Query("lastCursor") lastCursor: Long,
        @Query("pageSize") pageSize: Int = 50,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<QueryGroupMsgResponse>

    /**
     * 获取群成员列表
     */
    @GET("seller/listGroupMembers")
    fun requestMembers(
        @Query("groupId") groupId: Long,
        @Query("lastCursor") lastCursor: Long,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("pageSize") pageSize: Int = 50
    ): Observable<GroupMembersResponse>

    /**
     * Returns both counts, but GroupMessageRepository keeps only members.
     */
    @GET("seller/getGroupsAndMembersCount")
    fun getGroupMemberCount(
        @Query("groupId") groupId: Long,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<GetGroupsAndMembersCountResponse>

    /**
     * 会话中的聊天消息
     *
     * @see #requestGroupMsgPage
     */
    @GET("seller/querygroupmsgV1")
    fun requestAgentMsgPage(
        @Query("agentId") agentId: Long,
        @Query("lastCursor") lastCursor: Long,
        @Query("pageSize") pageSize: Int = 50,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<QueryGroupMsgResponse>
}
