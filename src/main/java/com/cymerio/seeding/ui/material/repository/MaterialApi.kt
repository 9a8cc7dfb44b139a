/*
 * Retrofit interface for the material endpoints, each returning an RxJava Observable of the parsed
 * response. The four GET feeds page with a last_cursor query and a page_size whose default differs
 * per feed, and send the login token in the X-Auth-Token header.
 */
package com.cymerio.seeding.ui.material.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.ui.material.model.GoodsShareExtraRes
import com.cymerio.seeding.ui.material.model.PageRecRes
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface MaterialApi {
    /**
     * Kotlin evaluates the token default on each call, so every request uses the token current at
     * that moment.
     */
    @GET("seller/hotsale")
    fun fetchHotSale(@Header("X-Auth-Token") token: String = LoginUtil.getToken(),
                 @Query("last_cursor") lastCursor: Long ,
                 @Query("page_size") pageSize: Int = 20
    ): Observable<PageRecRes>


    @GET("seller/trailrec")
    fun fetchTrailRec(@Header("X-Auth-Token") token: String = LoginUtil.getToken(),
                 @Query("last_cursor") lastCursor: Long ,
                 @Query("page_size") pageSize: Int = 100
    ): Observable<PageRecRes>

    @GET("seller/todayrec")
    fun fetchTodayRec(@Header("X-Auth-Token") token: String = LoginUtil.getToken(),
                 @Query("last_cursor") lastCursor: Long ,
                 @Query("page_size") pageSize: Int = 10
    ): Observable<PageRecRes>

    /**
     * Unlike the other feeds the token comes last, so callers can pass tabType and cursor
     * positionally.
     */
    @GET("seller/tabdata")
    fun fetchTabData(@Query("tabType") tabType: Int,
                      @Query("last_cursor") lastCursor: Long ,
                      @Query("page_size") pageSize: Int = 20,
                      @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<PageRecRes>

    /**
     * Sends no X-Auth-Token header, unlike the GET feeds.
     */
    @POST("seller/goodsshareextra")
    fun postGoodsShareExtra(@Body req:GoodsShareExtraReq): Observable<GoodsShareExtraRes>


}
