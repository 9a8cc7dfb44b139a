/*
 * Retrofit declaration of the GET request that lists bound accounts, sending the login token in
 * the X-Auth-Token header, read again on every call.
 */
package com.cymerio.qassistant.ui.task.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.task.model.AccountListRes

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header

interface AccountApi {
    @GET("wx/accountlist")
    fun bindAccountList(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<AccountListRes>
}
