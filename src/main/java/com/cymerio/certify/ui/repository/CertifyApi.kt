/*
 * Declares the certification endpoints as Retrofit calls returning RxJava Observables: a POST that
 * starts certification and yields a token, and two GETs that read certification state, each
 * sending X-Auth-Token.
 */
package com.cymerio.certify.ui.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.BodyData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface CertifyApi {
    /**
     * Unless the caller overrides them, biztype is 0, type is 1 and the token is read from
     * LoginUtil on each call.
     */
    @POST("certify/startcert")
    fun getCertifyToken(
        @Body data: BodyData<CertInfo>,
        @Query("biztype") bizType: Int = 0,
        @Query("type") faceType: Int = 1,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<CertifyTokenResp>

    @GET("certify/checkcertstate")
    fun refreshState(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<CertifyStateResp>

    @GET("certify/checkcert")
    fun getCertifyState(
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<CertifyStateResp>
}
