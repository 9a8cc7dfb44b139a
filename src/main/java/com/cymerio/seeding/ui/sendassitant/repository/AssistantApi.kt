/*
 * Declares Retrofit calls for the send assistant: paged users by tag, all tags of an account,
 * keyword user search, recommended tags and goods search. GET calls send their inputs as query
 * parameters and POST calls send a request body. Each call carries an X-Auth-Token header, which
 * defaults to LoginUtil.getToken() when a Kotlin caller omits it.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import com.cymerio.component.auth.LoginUtil

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getUsersByTag pages by sending the id of the last user already received as last_id. batchSize is
 * 2500 per call unless the caller passes another value.
 */
interface AssistantApi {
    /**
     * 获取对应标签用户
     */
    @GET("wx/taggroupuser")
    fun getUsersByTag(
        @Query("id") wxId: String, // 微信号
        @Query("name") tagName: String,// 标签名称
        @Query("last_id") lastId: String,// 上一次获取用户id
        @Query("batch_size") batchSize: Int = 2500,// 页大小
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<TagUserResponse>

    /**
     * 获取全部标签
     */
    @GET("wx/taggroup")
    fun getMyTags(
        @Query("id") wxId: String,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<TagGroupsResponse>



    /**
     * 标签搜索用户
     */
    @GET("wx/searchuser")
    fun searchTagUsers(
        @Query("id") wxId: String,
        @Query("keyword") keyword: String,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<SearchUserResponse>

    /**
     * 查询推荐标签
     */
    @POST("recommend/recommenduser")
    fun requestRecommendList(
        @Body req: RecommendTagReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<TagGroupResp>

    /**
     * 待选择的文章页面的搜索 即Search页面
     */
    @POST("goods/goodssearch")
    fun requestSearch(@Body request: SearchRequest, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<SearchResultResp>
}
