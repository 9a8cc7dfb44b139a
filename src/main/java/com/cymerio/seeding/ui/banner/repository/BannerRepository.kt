/*
 * Overrides BaseHttpRepository's hooks with a LaikeHostProvider, a client from
 * OkHttpClientProvider and the BannerApi class, and exposes the banner list request through
 * getApi().
 */
package com.cymerio.seeding.ui.banner.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.banner.model.QueryBannerRes

import io.reactivex.Observable

import okhttp3.OkHttpClient

class BannerRepository : BaseHttpRepository<BannerApi>() {
    override fun getHostProvider(): IHostProvider =
        LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient =
        OkHttpClientProvider.createOkHttpClient()

    override fun getApiClass(): Class<BannerApi> =
        BannerApi::class.java


    /**
     * Passes no arguments, so the request always uses BannerApi's defaults: banner type 0 and the
     * uid from LoginUtil.getLastUid().
     */
    fun queryBannerList(): Observable<QueryBannerRes> {
        return getApi().queryBannerList()
    }
}
