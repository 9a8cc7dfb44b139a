/*
 * Retrofit endpoints for upgrade data; default arguments take the seller id and auth token from
 * LoginUtil, evaluated on each call when the caller omits them.
 */
package com.cymerio.seeding.ui.upgrade.model

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface UpgradeApi {

    /**
     * The seller id is sent as a query parameter, while the progress call sends the token as a
     * header.
     */
    @GET("seller/getMentorContact")
    fun getMentorContact(@Query("sellerId") sellerId: String = LoginUtil.lastUid.toString()): Observable<GetMentorContactResp>

    @GET("seller/getUpgradeProgress")
    fun getUpgradeProgress(@Header("X-Auth-Token") token: String = LoginUtil.token): Observable<UpgradeProgressResp>
}
