/*
 * Wraps ConfirmWXLoginApi. BaseHttpRepository builds the API from the host, client and API class
 * that the overrides return. The three calls are exposed as Observables.
 */
package com.cymerio.qassistant.ui.wxauth.repository

import com.cymerio.component.wx.CommonRes
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider

import io.reactivex.Observable

import okhttp3.OkHttpClient

class ConfirmWXLoginRepository : BaseHttpRepository<ConfirmWXLoginApi>() {
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    /**
     * Uses the shared OkHttp client, whereas WXLoginRepository uses getClient().
     */
    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getSharedClient()

    override fun getApiClass(): Class<ConfirmWXLoginApi> = ConfirmWXLoginApi::class.java

    /**
     * Any successful response maps to true; a failed request still arrives as onError.
     */
    fun clearWx(): Observable<Boolean> {
        return getApi().clearWx().map {
            true
        }
    }

    /**
     * Uses the default token and id, and the map passes each CommonRes on unchanged.
     */
    fun secondWxLogin(): Observable<CommonRes> {
        return getApi().secondLogin().map {
            it
        }
    }

    fun confirmLogin(id: String): Observable<CommonRes> {
        return getApi().confirmLogin(id = id).map {
            it
        }
    }

}
