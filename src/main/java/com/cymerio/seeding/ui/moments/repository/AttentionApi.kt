/*
 * Declares Retrofit GET calls for following a user and checking follow status, each returning an
 * RxJava Observable and sending the login token in a header.
 */
package com.cymerio.seeding.ui.moments.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.CommonResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Default arguments are evaluated on each call, so Kotlin callers pass only the followee and get
 * source 1 and the current token.
 */
interface AttentionApi {

    // follow a user
    @GET("udb/addfollow")
    fun follow(
        @Query("followee") followee: String,
        @Query("source") src: Int = 1,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<CommonResult>

    // whether the user is followed
    @GET("udb/followstatus")
    fun getFollowState(
        @Query("followee") followee: String,
        @Header("X-Auth-Token") xAuthToken: String = LoginUtil.getToken()
    ): Observable<FollowStatusResopnse>
}
