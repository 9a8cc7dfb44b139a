/*
 * Retrofit interface for two GET endpoints that return RxJava Observables. Each call sends the
 * X-Auth-Token header, which defaults to LoginUtil.getToken().
 */
package com.cymerio.qassistant.news.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.news.model.ListCurrentHeadlineMessagesResponse
import com.cymerio.qassistant.news.model.ListHeadlineMessagesResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface NewsApi {

    /**
     * The default token is evaluated on every call, so each request carries the token current at
     * that moment.
     */
    @GET("seller/listCurrentHeadlineMessages")
    fun getNearestMsg(@Query("msgId") msgId: Long,
                                         @Header("X-Auth-Token") sessionId: String = LoginUtil.getToken()): Observable<ListCurrentHeadlineMessagesResponse>

    @GET("seller/listHeadlineMessages")
    fun getNewsMsgList(@Header("X-Auth-Token") sessionId: String = LoginUtil.getToken()): Observable<ListHeadlineMessagesResponse>
}
