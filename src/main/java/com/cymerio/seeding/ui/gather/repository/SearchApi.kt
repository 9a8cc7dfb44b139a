/*
 * Retrofit interface that posts a SearchRequest to seller/query and returns a PageRecRes stream.
 */
package com.cymerio.seeding.ui.gather.repository

import com.cymerio.component.auth.LoginUtil

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SearchApi {
    @POST("seller/query")
    fun searchResult(
        @Body searchRequest: SearchRequest,
        @Header("X-Auth-Token") token: String = LoginUtil.token
    ): Observable<PageRecRes>
}
