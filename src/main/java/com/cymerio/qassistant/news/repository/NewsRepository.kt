/*
 * Builds NewsApi calls on BaseHttpRepository by supplying the host provider, an OkHttp client and
 * the API interface class as overrides. It exposes two wrappers around getApi() that adapt the
 * arguments and responses.
 */
package com.cymerio.qassistant.news.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.news.model.ListCurrentHeadlineMessagesResponse
import com.cymerio.qassistant.news.model.NewsMessage
import io.reactivex.Observable
import okhttp3.OkHttpClient

class NewsRepository : BaseHttpRepository<NewsApi>() {

    fun getNearestMsg(msgId: Long?): Observable<ListCurrentHeadlineMessagesResponse> {
        // A null msgId is sent as 0.
        return getApi().getNearestMsg(msgId ?: 0)
    }

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.createClient()
    }

    override fun getApiClass(): Class<NewsApi> {
        return NewsApi::class.java
    }

    fun getNewsMsgList2(): Observable<List<NewsMessage>> {
        // Subscribers receive only newsMsgList, and the rest of the response is dropped.
        return getApi().getNewsMsgList().map { it.newsMsgList }
    }
}
