/*
 * Runs a goods search against the seller query endpoint and returns the response as an Observable
 * from getApi(). The three overrides give the base repository its host, its OkHttp client and the
 * SearchApi interface.
 */
package com.cymerio.seeding.ui.gather.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider

import io.reactivex.Observable

import okhttp3.OkHttpClient

class JoinOrderRepository : BaseHttpRepository<SearchApi>() {

    fun search(
        keyword: String,
        lastCursor: String,
        sortBy: String,
        filter: String,
        index: String
    ): Observable<PageRecRes> {
        // keyword, lastCursor and sortBy are passed by position. filter and index are passed by
        // name, and index becomes indexCouponId.
        return getApi().searchResult(
            SearchRequest(
                keyword, lastCursor, sortBy,
                filter = filter, indexCouponId = index
            )
        )
    }

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.provideClient()
    }

    override fun getApiClass(): Class<SearchApi> {
        return SearchApi::class.java
    }
}
