/*
 * Declares Retrofit endpoints for a seller's fans and group order data, each returning an RxJava
 * Observable. Besides the X-Auth-Token header, every call sends a uid query value that defaults to
 * LoginUtil's last uid as a string, evaluated per call, so a caller can query another uid by
 * passing it explicitly. Paged calls take an Int last_cursor and a page_size that defaults to 50.
 */
package com.dorvitra.code.repository

import com.dorvitra.code.model.MyGoldenGroupDetailsResp
import com.dorvitra.code.model.MyGroupStatsResp
import com.dorvitra.code.model.SellerFansOrderDetailsResp
import com.dorvitra.code.model.SellerFansOrderSummaryResp
import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface TeamApi {

    @GET("seller/getSellerFansOrderSummary")
    fun getSellerFansOrderSummary(
        @Query("uid") uid:String = LoginUtil.instance.getLastUid().toString(),
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<SellerFansOrderSummaryResp>


    /**
     * Shares its response type with getSellerFansOrderDetails below, so both endpoints decode into
     * the same model.
     */
    @GET("seller/getSellerGroupOrderDetails")
    fun getSellerGroupOrderDetails(
        @Query("last_cursor") lastCursor:Int,
        @Query("page_size") pageSize:Int = 50,
        @Query("uid") uid:String = LoginUtil.instance.getLastUid().toString(),
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()): Observable<SellerFansOrderDetailsResp>


    @GET("seller/getSellerFansOrderDetails")
    fun getSellerFansOrderDetails(
        @Query("last_cursor") lastCursor:Int,
        @Query("page_size") pageSize:Int = 50,
        @Query("uid") uid:String = LoginUtil.instance.getLastUid().toString(),
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()): Observable<SellerFansOrderDetailsResp>


    @GET("seller/getMyGoldenGroupDetails")
    fun getMyGoldenGroupDetails(
        @Query("last_cursor") lastCursor:Int,
        @Query("page_size") pageSize:Int = 50,
        @Query("uid") uid:String = LoginUtil.instance.getLastUid().toString(),
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<MyGoldenGroupDetailsResp>

    /**
     * group_type comes before uid, so callers can pass it positionally and still override uid by
     * name or position.
     */
    @GET("seller/getMyGroupStats")
    fun getMyGroupStats(
        @Query("group_type") groupType:Int,
        @Query("uid") uid:String = LoginUtil.instance.getLastUid().toString(),
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<MyGroupStatsResp>
}
