/*
 * Declares one GET for the invite poster resources, sending the X-Auth-Token read from LoginUtil
 * at each call.
 */
package com.cymerio.qassistant.invite.poster.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.invite.poster.model.ListInvResourcesResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header

interface PosterApi {
    @GET("seller/listInvResources")
    fun getInvitePostersPage(@Header("X-Auth-Token") token: String = LoginUtil.instance.getToken()): Observable<ListInvResourcesResponse>
}
