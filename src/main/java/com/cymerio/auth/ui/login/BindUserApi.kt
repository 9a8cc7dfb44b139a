/*
 * Retrofit definition of a GET request that sends a phone number and an app id and parses the
 * reply into BindUserInfo.
 */
package com.cymerio.auth.ui.login

import com.cymerio.auth.service.LoginRepository
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface BindUserApi {

    /**
     * 检查手机号是否已经绑定过
     */
    @GET("auth/checkWhetherPhoneBound")
    fun requestBindUserBy(
            @Query("phone") phone: String,
            @Query("appId") appId: String = LoginRepository.instance.defaultChannel
    ): Observable<BindUserInfo>
}
