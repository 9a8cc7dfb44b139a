/*
 * Retrofit declaration of the banner list request; both query parameters may be omitted,
 * defaulting to banner_type 0 and LoginUtil.getLastUid().
 */
package com.cymerio.seeding.ui.banner.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.ui.banner.model.QueryBannerRes

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface BannerApi {
    @GET("operation/querybannerlist")
    fun queryBannerList(
        @Query("banner_type") bannerType: Int = 0,
        @Query("uid") uid: Long = LoginUtil.getLastUid()
    ): Observable<QueryBannerRes>
}
