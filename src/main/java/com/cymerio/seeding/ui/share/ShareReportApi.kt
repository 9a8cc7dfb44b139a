/*
 * Retrofit endpoints for share reporting; both POST a body and return a ReportRes stream.
 */
package com.cymerio.seeding.ui.share

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ShareReportApi {
    @POST("seller/reportgoodsshare")
    fun reportShare(
        @Body req: ShareReportReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<ReportRes>

    @POST("stats/report")
    fun reportTrace(
        @Body request: com.cymerio.seeding.ui.share.ShareTraceRequest
    ): Observable<ReportRes>
}
