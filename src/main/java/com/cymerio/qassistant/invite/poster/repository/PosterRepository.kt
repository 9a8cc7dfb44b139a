/*
 * Binds PosterApi to BaseHttpRepository with a LaikeHostProvider and a client from
 * OkHttpClientProvider, exposing one call for the poster resource list.
 */
package com.cymerio.qassistant.invite.poster.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.invite.poster.model.ListInvResourcesResponse
import io.reactivex.Observable
import okhttp3.OkHttpClient

class PosterRepository: BaseHttpRepository<PosterApi>() {
    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.createOkHttpClient()
    }

    override fun getApiClass(): Class<PosterApi> {
        return PosterApi::class.java
    }

    /**
     * Returns an unsubscribed Observable; the request, with the current login token, runs only
     * when a caller subscribes.
     */
    fun getInvitePostersPage(): Observable<ListInvResourcesResponse> = getApi().getInvitePostersPage()
}
