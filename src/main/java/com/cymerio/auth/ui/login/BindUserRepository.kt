/*
 * Supplies BindUserApi through the shared HTTP base class by choosing the login host, the common
 * OkHttp client and the API interface, and wraps the lookup call.
 */
package com.cymerio.auth.ui.login

import com.cymerio.auth.service.LoginHostProvider
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient

class BindUserRepository : BaseHttpRepository<BindUserApi>() {
    override fun getHostProvider(): IHostProvider {
        return LoginHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<BindUserApi> {
        return BindUserApi::class.java
    }

    fun requestBindUser(phoneNumber: String): Observable<BindUserInfo> {
        // subscribeOn moves the request to the io scheduler, and results also arrive there unless
        // the caller switches threads.
        return getApi().requestBindUserBy(phoneNumber).subscribeOn(Schedulers.io())
    }
}
