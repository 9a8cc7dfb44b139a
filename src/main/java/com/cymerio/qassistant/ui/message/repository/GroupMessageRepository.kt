/*
 * Wraps GroupMessageApi through BaseHttpRepository, supplying the host provider, HTTP client and
 * API class, and maps each raw response into a PageResult or a count. The paged calls treat a
 * lastCursor of 0 as the initial load and pass that flag to each response's getPage.
 */
package com.cymerio.qassistant.ui.message.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.message.model.GroupMessage
import io.reactivex.Observable
import okhttp3.OkHttpClient

/**
 * 群消息repo.
 */
class GroupMessageRepository : BaseHttpRepository<GroupMessageApi>() {

    /**
     * A new LaikeHostProvider instance is returned on each call.
     */
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.createClient()

    override fun getApiClass(): Class<GroupMessageApi> = GroupMessageApi::class.java

    /**
     * 从分页接口请求消息 （外层套一层page结构）.
     * @param lastCursor 首次拉数据，传0
     */
    fun requestGroupMsgPage(
        groupId: Long,
        lastCursor: Long
    ): Observable<PageResult<GroupMessage>> =
        getApi().requestGroupMsgPage(groupId, lastCursor)
            .map {
                // Example: a lastCursor of 0 gives isInit true, and a later call with a nonzero
                // cursor such as 120 gives isInit false.
                return@map it.getPage(lastCursor == 0L)
            }

    /**
     * 请求私聊对话框的消息列表 (agentId)  外套Page结构.
     * @param lastCursor 首次拉数据，传0
     */
    fun requestAgentMsgPage(
        agentId: Long,
        lastCursor: Long
    ): Observable<PageResult<GroupMessage>> =
        getApi().requestAgentMsgPage(agentId, lastCursor)
            .map {
                // Follows the same first-page rule as the group variant, keyed by agentId.
                return@map it.getPage(lastCursor == 0L)
            }

    /**
     * 查询群成员.
     *
     * @param lastCursor 首次拉数据，传0
     */
    fun requestMembers(
        groupId: Long,
        lastCursor: Long
    ): Observable<PageResult<GroupMember>> =
        getApi().requestMembers(groupId, lastCursor)
            .map {
                // The default page size of 50 applies, since pageSize is not passed.
                return@map it.getPage(lastCursor == 0L)
            }

    /**
     * 查询群成员数量.
     */
    fun getGroupMemberCount(groupId: Long): Observable<Int> =
        getApi().getGroupMemberCount(groupId)
            .map {
                // Only the members count is emitted; the groups count is dropped.
                return@map it.members
            }
}
