/*
 * Declares the Retrofit endpoints for reading an agent status and binding an agent, each returning
 * an RxJava Observable.
 */
package com.cymerio.qassistant.openinstall.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.openinstall.model.AgentWxModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface OpenInstallApi {
    /**
     * The token default is evaluated on each Kotlin call, so every request carries the current
     * login token.
     */
    @GET("seller/reportAndGetSellerAgentStatus")
    fun getAgentWx(
        @Header("X-Auth-Token") token: String = LoginUtil.instance.getToken()
    ): Observable<AgentWxModel>

    /**
     * Sends the three ids as query parameters; the body is typed Any because OpenInstallRepo
     * discards it.
     */
    @GET("seller/bindAgentForInvitedSeller")
    fun bindAgent(
        @Query("agentId") agentId: String,
        @Query("wxWcId") wxWcId: String,
        @Query("agentRecruiterId") agentRecruiterId: String,
        @Header("X-Auth-Token") token: String = LoginUtil.instance.getToken()
    ): Observable<Any>

}
