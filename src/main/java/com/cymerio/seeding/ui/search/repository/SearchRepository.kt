/*
 * Wraps SearchApi for the search screens. BaseHttpRepository builds the API from the host, client
 * and interface class supplied by the three overrides. The public methods turn plain arguments
 * into request objects.
 */
package com.cymerio.seeding.ui.search.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.material.model.PageRecRes
import io.reactivex.Observable
import okhttp3.OkHttpClient

class SearchRepository : BaseHttpRepository<SearchApi>(){

    fun getSuggestionWords(keyword: String): Observable<List<String>> {
        // Unwraps the response so that subscribers get only the word list.
        return getApi().getSuggestionWords(SuggestionReq(keyword)).map { it.words }
    }

    fun querySearchSeller(keyword: String, lastCursor: String, sortBy: String): Observable<PageRecRes> {
        return getApi().searchSellerResult(SearchRequest(keyword, lastCursor, sortBy)).map { it }
    }

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<SearchApi> {
        return SearchApi::class.java
    }
}
