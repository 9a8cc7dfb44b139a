/*
 * Retrofit interface with one GET call that pages through material pictures and returns an RxJava
 * Observable.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface MaterialApi {

    /**
     * If the caller leaves out token, the X-Auth-Token header takes the value of
     * LoginUtil.getToken() at call time.
     */
    @GET("search/zcquerypic")
    fun requestMaterialList(
        @Query("query") query: Int,
        @Query("scroll_id") scrollId: String,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<MaterialListResp>
}
