/*
 * Declares the Retrofit endpoints for search suggestions and seller search; both POST a request
 * body and return RxJava Observables.
 */
package com.cymerio.seeding.ui.search.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.ui.material.model.PageRecRes
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SearchApi {
    @POST("search/suggestion")
    fun getSuggestionWords(@Body request: SuggestionReq): Observable<StringListResp>

    /**
     * When a Kotlin caller omits the token, it defaults to the current login token, read again at
     * each call.
     */
    @POST("seller/query")
    fun searchSellerResult(
            @Body query: SearchRequest,
            @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<PageRecRes>
}
