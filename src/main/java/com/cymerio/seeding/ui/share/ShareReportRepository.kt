/*
 * Sends share reports through ShareReportApi, using the host, client and API class that the base
 * repository asks for. Each method builds the request body, logs it at debug level and returns the
 * API call's Observable.
 */
package com.cymerio.seeding.ui.share

import com.cymerio.component.share.RecData
import com.cymerio.framework.log.KLog
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class ShareReportRepository : BaseHttpRepository<ShareReportApi>() {
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient =
        OkHttpClientProvider.createClient()

    override fun getApiClass(): Class<ShareReportApi> = ShareReportApi::class.java

    /**
     * data may be null and is passed into ShareReportReq unchanged; the auth token comes from the
     * API's default header value.
     */
    fun reportShareGoods(spuId: Int, data: RecData?):
            Observable<ReportRes> {
        val req = ShareReportReq(spuId, data)
        KLog.debug(TAG, "reportShareGoods:$req")
        return getApi().reportShare(req)
    }

    fun reportShareTrace(reportParams: Map<String, String>): Observable<ReportRes> {
        val request = ShareTraceRequest.fromParams(reportParams)
        KLog.debug(TAG, "reportShareTrace:$request")
        return getApi().reportTrace(request)
    }

    companion object {
        private const val TAG = "ShareReportViewModel"
    }

}
