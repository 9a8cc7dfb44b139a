/*
 * Supplies AccountApi to the shared HTTP base class by naming its host provider, OkHttp client and
 * interface class, and exposes the account list as an Observable.
 */
package com.cymerio.qassistant.ui.task.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.task.model.Account

import io.reactivex.Observable

import okhttp3.OkHttpClient

class AccountRepository : BaseHttpRepository<AccountApi>() {

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.provideClient()
    }

    override fun getApiClass(): Class<AccountApi> {
        return AccountApi::class.java
    }

    /**
     * Unwraps the accountList field from the response; the request starts only when the Observable
     * is subscribed.
     */
    fun fetchAccountList(): Observable<List<Account>> {
        return getApi()
            .bindAccountList()
            .map { it.accountList }
    }
}
