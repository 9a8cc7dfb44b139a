/*
 * Declares the Retrofit endpoints for seeding accounts, articles, goods, share images and topics,
 * each returning an RxJava Observable of the parsed response. Every method takes an X-Auth-Token
 * header defaulting to LoginUtil.getToken(), which Kotlin evaluates at each call, so callers
 * normally omit it and always send the current token. Article and topic listing pages by a numeric
 * lastCursor, while article search pages by a scroll_id string.
 */
package com.cymerio.seeding.ui.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.CommonResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface SeedingApi {

    /**
     * Sends no parameters; the auth header alone identifies the account.
     */
    @GET("udb/becomezcaccount")
    fun becomeSeedingman(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<CommonResult>

    @GET("udb/downzcimage")
    fun getQrcodePictures(
            @Query("zcid") zcid: String,
            @Query("shareActionId") shareActionId: String,
            @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<ImagesListResult>

    @POST("udb/sendzcarticle")
    fun createSeeding(@Body data: CreateSeedingData, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<CommonResult>

    @POST("goods/queryspuwithaward")
    fun requestGoodsList(@Body req: GoodsSumReq, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<GoodsListResp>

    /**
     * Combines a JSON body with a shareActionId query parameter in one POST.
     */
    @POST("share/getzcshare")
    fun reqQrcode(@Body req: GoodsListQrcodeReq, @Query("shareActionId") shareActionId: String, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<GoodsListQrcodeResp>

    @POST("goods/goodssearch")
    fun requestSearch(@Body request: SearchRequest, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<SearchResultResp>

    /**
     * GET form of udb/zcarticlelist; paging goes in the query string, with pageSize defaulting to
     * 10.
     */
    @GET("udb/zcarticlelist")
    fun requestArticles(@Query("lastCursor") lastCursor: Long, @Query("pageSize") pageSize: Int = 10, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<ArticlesResultResp>

    /**
     * POST form of the same path; paging values travel in the body.
     */
    @POST("udb/zcarticlelist")
    fun postRequestArticles(@Body article: PostRequestArticle, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<ArticlesResultResp>

    @GET("udb/zcaccountstatus")
    fun isSeedingman(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<SeedingAccountStatus>

    /**
     * Both scroll_id and query are required strings.
     */
    @GET("search/zcquery")
    fun searchArticles(@Query("scroll_id") scrollId: String, @Query("query") query: String, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<ArticleSearchResp>

    @POST("udb/topicsearch")
    fun requestTopicList(@Body req: SearchTopicReq, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<TopicResultResp>

    @POST("udb/zcaddtopic")
    fun createTopic(@Body req: CreateTopicReq, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<CommonResult>
}
