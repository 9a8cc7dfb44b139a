/*
 * A Retrofit service that posts an InviteShareReq to share/getselfshare and emits an
 * InviteShareResp. The X-Auth-Token header defaults to LoginUtil.token, which is read on each
 * call.
 */
package com.cymerio.qassistant.ui.share

import com.cymerio.component.auth.LoginUtil

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ShareApi {

    @POST("share/getselfshare")
    fun reqInviteInfo(
        @Body req: InviteShareReq,
        @Header("X-Auth-Token") token: String = LoginUtil.token) : Observable<InviteShareResp>
}
