/*
 * Builds certification requests on the base repository's API, which is set up from the host
 * provider, client and API class returned below; each call returns an Observable for the caller to
 * subscribe to.
 */
package com.cymerio.certify.ui.repository

import com.cymerio.certify.http.LaikeHostProvider
import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.BodyData
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class CertiryRepository : BaseHttpRepository<CertifyApi>() {

    fun fetchCertifyToken(name: String, idNumber: String, bizType: Int): Observable<String> {
        val bodyData = BodyData(
            CertInfo(
                id = "${LoginUtil.getLastUid()}",
                name = name,
                idcard = idNumber
            )
        )
        // Only bizType is passed on, so the face type and token take CertifyApi's defaults, and
        // the reply is reduced to its token string.
        return getApi().getCertifyToken(bodyData, bizType).map { it.verifytoken }
    }

    fun refreshState(): Observable<CertifyStateResp> {
        return getApi().getCertifyState()
    }

    fun getCertifyState(): Observable<CertifyStateResp> {
        return getApi().refreshState()
    }

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<CertifyApi> {
        return CertifyApi::class.java
    }
}
