/*
 * Retrofit interface whose three calls each return an RxJava Observable of the parsed response.
 * Only querySpuZcList sends a request body and an auth header.
 */
package com.cymerio.seeding.ui.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.ui.model.SpuZcListResp
import com.cymerio.seeding.ui.model.ZcLabel
import com.cymerio.seeding.ui.share.ReportRes
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface MaterialApi {
    @GET("udb/queryzclabel")
    fun queryZcLabel(): Observable<ZcLabel>

    @POST("udb/spuzclist")
    fun querySpuZcList(
        @Body body: SpuZcListRequest,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<SpuZcListResp>

    @GET("udb/reportzcstat")
    fun reportZcStat(
        @Query("id") id: String,
        @Query("type") type: String
    ): Observable<ReportRes>
}
