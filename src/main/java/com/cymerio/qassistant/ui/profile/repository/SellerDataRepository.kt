/*
 * Serves seller data through BaseHttpRepository, which gets its host provider, HTTP client and
 * SellerDataApi interface from the three overrides. Each public method forwards to getApi() using
 * the default login token. Each returns an Observable that the caller must subscribe to and
 * schedule.
 */
package com.cymerio.qassistant.ui.profile.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.profile.model.GetOperationCenterDataResp
import com.cymerio.qassistant.ui.profile.model.SellerInfo

import io.reactivex.Observable

import okhttp3.OkHttpClient

class SellerDataRepository : BaseHttpRepository<SellerDataApi>() {

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.newClient()

    override fun getApiClass() = SellerDataApi::class.java

    fun getOperationCenterData(): Observable<GetOperationCenterDataResp> = getApi().getOperationCenterData()

    /**
     * Unwraps the SellerInfoResp envelope so callers receive only the seller object.
     */
    fun getSellerBase(): Observable<SellerInfo> = getApi().getSellerBase().map { it.seller }

    fun checkSeller(uid: String): Observable<CheckSellerResponse> = getApi().getIsMyBuyer(uid)
}
