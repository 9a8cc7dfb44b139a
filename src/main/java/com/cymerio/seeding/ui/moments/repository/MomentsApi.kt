/*
 * Declares Retrofit endpoints for moments: listing them by wxid and send time, querying goods by
 * spu ids, fetching female and material sample moments, looking up a moment's recipients,
 * approving or rejecting it, and counting timeline users. Each call returns an RxJava Observable,
 * and by default it sends the login token header, read when the call is made.
 */
package com.cymerio.seeding.ui.moments.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.CommonResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * requestGoodsList is the only POST call; it sends GoodsSumReq as the JSON body and returns
 * GoodsListResp.
 */
interface MomentsApi {

    /**
     * 按 wxid 获取日志列表
     */
    @GET("recommend/recommendlist")
    fun getMomentsList(
        @Query("wxid") wxid: String,
        @Query("sendtime") sendtime: String,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<MomentsListResp>

    /**
     * 商品信息
     */
    @POST("goods/queryspuwithaward")
    fun requestGoodsList(
        @Body goodsSumReq: GoodsSumReq,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<GoodsListResp>

    /**
     * 获取女神日志
     */
    @GET("recommend/getRecommendSample")
    fun getFemaleMoments(@Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()): Observable<FemaleMoments>

    /**
     * 获取素材样例
     */
    @GET("udb/getzcsample")
    fun getSampleMoments(@Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()): Observable<SampleResponse>

    /**
     * Looks up who a moment is sent to, using the moment id sent as rec_id.
     */
    @GET("recommend/recommendtouser")
    fun getSend2Users(
        @Query("rec_id") momentsId: String,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<Moments2UserResponse>

    /**
     * 接受/拒绝
     */
    @GET("recommend/recommendop")
    fun approveOrReject(
        @Query("op_type") opType: Int,
        @Query("rec_id") momentsId: String,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<CommonResult>

    /**
     * Counts users for a timeline id and send time; the response also carries a next value.
     */
    @GET("recommend/recusercount")
    fun getTimelineUserCount(
        @Query("id") id: String,
        @Query("sendtime") sendtime: String,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<CountResponse>
}
