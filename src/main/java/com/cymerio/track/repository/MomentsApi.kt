package com.cymerio.track.repository

import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Kotlin evaluates the token default at each call, so a request carries the token current at that
 * moment.
 */
interface MomentsApi {
    /**
     * Binds the logged-in seller to the agent of the invite; answers with the binding.
     */
    @GET("seller/bindAgentForInvitedSeller")
    fun reportAgent(
        @Query("agentId") agentId: String,
        @Query("wxWcId") wxWcId: String,
        @Query("agentRecruiterId") recruiterId: String,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<ReportAgentResp>
}
