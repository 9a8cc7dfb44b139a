/*
 * Declares the Retrofit GET call that fetches the seller's own lucky-bag info as an RxJava
 * Observable.
 */
package com.cymerio.qassistant.invite.luckypocket.repository

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header

interface LuckPocketApi {

    /**
     * When the caller omits the token, LoginUtil.getToken() is evaluated again on each call.
     */
    @GET("seller/getOwnLuckyBagInfo")
    fun getPocketDetails(@Header("X-Auth-Token") token: String? = LoginUtil.getToken())
            : Observable<LuckyPocketResp>

}
