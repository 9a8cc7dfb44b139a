/*
 * Exposes WXLoginApi.login through BaseHttpRepository, using LaikeHostProvider for the host and
 * OkHttpClientProvider.getClient() for the client.
 */
package com.cymerio.qassistant.ui.wxauth.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.wxauth.model.IdLoginRes

import io.reactivex.Observable

import okhttp3.OkHttpClient

class WXLoginRepository : BaseHttpRepository<WXLoginApi>() {
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getClient()

    override fun getApiClass(): Class<WXLoginApi> = WXLoginApi::class.java

    /**
     * Relies on the API defaults, so the token and id are read from LoginUtil and WxBindUtil when
     * it is called; the map passes the result on unchanged.
     */
    fun login(): Observable<IdLoginRes> {
        return getApi().login().map {
            it
        }
    }

}
