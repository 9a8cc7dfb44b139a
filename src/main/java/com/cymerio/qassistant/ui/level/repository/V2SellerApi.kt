/*
 * Retrofit interface for seller and agent endpoints: visitor count, seller status, recommended
 * agent list, agent binding and app popup config. Every method is a GET that returns an Observable
 * and sends the X-Auth-Token header, which defaults to LoginUtil.getToken() evaluated at call
 * time.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.level.model.BindAgent
import com.cymerio.qassistant.ui.level.model.ConfigAppPopup
import com.cymerio.qassistant.ui.level.model.RecommendAgents
import com.cymerio.qassistant.ui.level.model.V2SellerStatus
import com.cymerio.qassistant.ui.level.model.VisitorNumRes
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface V2SellerApi {
    @GET("seller/visitornum")
    fun getVisitorNum(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<VisitorNumRes>

    @GET("agent/v2CheckSellerStatus")
    fun getSellerStatus(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<V2SellerStatus>

    @GET("agent/configListRecommendedAgents")
    fun getAgentList(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<RecommendAgents>

    /**
     * Here token is the first parameter, so callers must pass agentId and recruiterId by name to
     * keep the default token, as V2SellerRepository does.
     */
    @GET("agent/v2BindAgent")
    fun bindAgent(@Header("X-Auth-Token") token: String = LoginUtil.getToken(), @Query("agentId") agentId: Long, @Query("recruiterId") recruiterId: Long): Observable<BindAgent>

    @GET("agent/configListAppPopups")
    fun getDialogConfig(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<ConfigAppPopup>
}
