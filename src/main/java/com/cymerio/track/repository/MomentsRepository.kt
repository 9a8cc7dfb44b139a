/*
 * Builds the MomentsApi client from the LaikeHostProvider host and
 * OkHttpClientProvider.getClient(0), and forwards the agent-binding report to it, leaving the
 * token header to the API's default.
 */
package com.cymerio.track.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.track.LaikeHostProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class MomentsRepository : BaseHttpRepository<MomentsApi>() {
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getClient(0)

    override fun getApiClass(): Class<MomentsApi> = MomentsApi::class.java

    fun reportAgent(agentId: String, wxWcId: String, recruiterId: String): Observable<ReportAgentResp> {
        return getApi().reportAgent(agentId, wxWcId, recruiterId)
    }
}
