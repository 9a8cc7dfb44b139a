/*
 * Builds the OpenInstallApi client from the host provider and shared OkHttp client handed to its
 * base class, then exposes both endpoints. bindAgent reduces any successful response to true.
 */
package com.cymerio.qassistant.openinstall.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.openinstall.model.AgentWxModel

import io.reactivex.Observable

import okhttp3.OkHttpClient

class OpenInstallRepo : BaseHttpRepository<OpenInstallApi>() {
    override fun getApiClass(): Class<OpenInstallApi> = OpenInstallApi::class.java

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.provideClient()

    fun getAgentWx(): Observable<AgentWxModel> = getApi().getAgentWx()

    /**
     * Failures still reach subscribers through onError, so this stream never emits false.
     */
    fun bindAgent(agentId: String, wxWcId: String, recruiterId: String): Observable<Boolean> =
        getApi().bindAgent(agentId, wxWcId, recruiterId).map { true }

}
