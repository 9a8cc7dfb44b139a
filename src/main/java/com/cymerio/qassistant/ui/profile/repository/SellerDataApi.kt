/*
 * Declares the Retrofit endpoints for seller data, each returning an RxJava Observable. Every call
 * sends the X-Auth-Token header, which defaults to the LoginUtil token read at the moment of the
 * call.
 */
package com.cymerio.qassistant.ui.profile.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.profile.model.GetOperationCenterDataResp

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface SellerDataApi {

    @GET("seller/getsellerinfo")
    fun getSellerBase(@Header("X-Auth-Token") token: String = LoginUtil.instance.token): Observable<SellerInfoResp>

    /**
     * Sends the buyer id as the uid query parameter; CheckSellerResponse reads the flags in the
     * reply.
     */
    @GET("seller/checkseller")
    fun getIsMyBuyer(@Query("uid") buyerId: String, @Header("X-Auth-Token") token: String = LoginUtil.instance.token): Observable<CheckSellerResponse>

    @GET("seller/getOperationCenterData")
    fun getOperationCenterData(@Header("X-Auth-Token") token: String = LoginUtil.instance.token): Observable<GetOperationCenterDataResp>
}
