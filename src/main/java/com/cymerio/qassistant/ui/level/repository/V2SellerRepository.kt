/*
 * Exposes the V2SellerApi calls as Observables, built on BaseHttpRepository with the same host
 * provider and OkHttp client that SellerLevelRepository uses. Each method calls one endpoint with
 * the default auth token and sends the body through a mapper object. Only getAgentList2 changes
 * the type, unwrapping RecommendAgents into its AgentInfo list, while the other mappers pass the
 * response through unchanged.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.level.model.AgentInfo
import com.cymerio.qassistant.ui.level.model.BindAgent
import com.cymerio.qassistant.ui.level.model.ConfigAppPopup
import com.cymerio.qassistant.ui.level.model.V2SellerStatus
import com.cymerio.qassistant.ui.level.model.VisitorNumRes
import io.reactivex.Observable
import okhttp3.OkHttpClient

class V2SellerRepository : BaseHttpRepository<V2SellerApi>() {
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getOkHttpClient()

    override fun getApiClass(): Class<V2SellerApi> = V2SellerApi::class.java

    fun getSellerStatus2(): Observable<V2SellerStatus> {
        return getApi().getSellerStatus().map(SellerStatusMapper)
    }

    fun getVisitorNum2(): Observable<VisitorNumRes> {
        return getApi().getVisitorNum().map(VisitorNumMapper)
    }

    fun getAgentList2(): Observable<List<AgentInfo>> {
        return getApi().getAgentList().map(AgentListMapper)
    }

    fun bindAgent(agentId: Long, recruiterId: Long): Observable<BindAgent>{
        // Named arguments skip the leading token parameter, so its default from LoginUtil applies.
        return getApi().bindAgent(agentId = agentId,recruiterId = recruiterId).map(IdentityMapper)
    }

    fun getDialogConfig2(): Observable<ConfigAppPopup>{
        return getApi().getDialogConfig().map(DialogConfigMapper)
    }
}
