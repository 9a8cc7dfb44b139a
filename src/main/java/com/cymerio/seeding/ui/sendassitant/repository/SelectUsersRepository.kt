/*
 * Calls AssistantApi for tag groups, tag users, goods search pages and recommended tags, and maps
 * each raw response into the shape callers use. The base class builds the API from getApiClass,
 * getHostProvider and getHttpClient.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import com.cymerio.http.PageResult2
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.sendassitant.model.GoodsModel
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers
import io.reactivex.Observable
import okhttp3.OkHttpClient

class SelectUsersRepository : BaseHttpRepository<AssistantApi>() {
    /**
     * A null groups list becomes an empty list, so subscribers never receive null.
     */
    fun getMyTags(id: String): Observable<List<TagGroup>> {
        return getApi().getMyTags(id)
            .map { it.groups ?: emptyList() }
    }

    fun searchUsers(id: String, keyword: String): Observable<SearchUserResponse> {
        return getApi().searchTagUsers(id, keyword)
    }

    fun getUsersByTag(
        id: String,
        tagName: String,
        lastCursor: String
    ): Observable<PageResult2<TagUsers>> {
        // An empty lastCursor marks the result as the first page.
        return getApi().getUsersByTag(id, tagName, lastCursor)
            .map { it.getPage(lastCursor.isEmpty()) }
    }

    /**
     * pageSize defaults to 100 here, which overrides the request's own default of 20. A lastCursor
     * of 0 marks the first page.
     */
    fun requestSearch(
        keyword: String,
        lastCursor: Long = 0,
        pageSize: Int = 100
    ): Observable<PageResult<GoodsModel>> {
        return getApi().requestSearch(
            SearchRequest(
                keyword,
                lastCursor,
                pageSize
            )
        )
            .map { it.getPage(lastCursor == 0L) }
    }

    fun reqRecommendList(
        id: String, spuIds: List<Int>, sendTime: String
    ): Observable<TagGroup> {
        // A missing tagGroup is replaced by TagGroup.EMPTY.
        return getApi().requestRecommendList(
            RecommendTagReq(
                id, spuIds, sendTime
            )
        ).map { it.tagGroup ?: TagGroup.EMPTY }
    }

    override fun getApiClass(): Class<AssistantApi> {
        return AssistantApi::class.java
    }

    /**
     * Requests go to the host supplied by LaikeHostProvider.
     */
    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }
}
