/*
 * Declares two invite-code GET requests that send the code as a query parameter and return an
 * Observable of the reply; the X-Auth-Token default is fetched from LoginUtil at each call.
 */
package com.cymerio.qassistant.invite.poster.repository

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface InviteCodeApi {
    /**
     * 填写开始输入邀请码
     * @param code 邀请码
     */
    @GET("seller/becomeSellerViaInvCode")
    fun verifyInviteCode(@Query("code") code: String, @Header("X-Auth-Token") token: String = LoginUtil.instance.getToken()): Observable<InviteCodeResp>

    /**
     *  查询邀请码相关信息
     */
    @GET("seller/getCodeInfo")
    fun getCodeInfo(@Query("code") code: String, @Header("X-Auth-Token") token: String = LoginUtil.instance.getToken()): Observable<GetCodeInfoResponse>
}
