/*
 * Retrofit interface for three GET calls under wx/. Each call sends a token in the X-Auth-Token
 * header and an id query parameter. The defaults are read from LoginUtil and WxBindUtil at each
 * call, not when the API is built.
 */
package com.cymerio.qassistant.ui.wxauth.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.wx.CommonRes
import com.cymerio.component.wx.WxBindUtil

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ConfirmWXLoginApi {

    /**
     * id has no default and follows token, so Kotlin callers pass it by name.
     */
    @GET("wx/confirmlogin")
    fun confirmLogin(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("id") id: String
    ): Observable<CommonRes>

    @GET("wx/secondlogin")
    fun secondLogin(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("id") id: String = WxBindUtil.getWxId()
    ): Observable<CommonRes>

    /**
     * Typed as Observable<Any>, so no response model is defined for this call.
     */
    @GET("wx/clearwx")
    fun clearWx(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("id") id: String = WxBindUtil.getWxId()
    ): Observable<Any>

}
