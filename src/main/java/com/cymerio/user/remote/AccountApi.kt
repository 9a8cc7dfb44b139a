/*
 * Retrofit interface for two profile endpoints; both are POST requests that send the login token
 * in the X-Auth-Token header.
 */
package com.cymerio.user.remote

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AccountApi {

    /**
     * The token default is read from LoginUtil.token anew on every call.
     */
    @POST("udb/getprofile")
    fun getProfile(@Header("X-Auth-Token") token: String = LoginUtil.token): Observable<UserProfile>

    @POST("udb/alterprofile")
    fun alertProfile(@Header("X-Auth-Token") token: String = LoginUtil.token, @Body data: Data): Observable<Any>
}
