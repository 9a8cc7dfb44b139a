/*
 * Declares the single GET wx/login call, which yields IdLoginRes. Its token and id default to
 * LoginUtil.getToken() and WxBindUtil.getWxId() at each call.
 */
package com.cymerio.qassistant.ui.wxauth.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.qassistant.ui.wxauth.model.IdLoginRes

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface WXLoginApi {

    @GET("wx/login")
    fun login(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken(),
        @Query("id") id: String = WxBindUtil.getWxId()
    ): Observable<IdLoginRes>

}
