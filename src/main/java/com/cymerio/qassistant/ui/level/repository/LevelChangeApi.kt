/*
 * Retrofit interface for the stage popup endpoints, which list popups and report a popup's status.
 * Both are GET calls returning Observables, and both send the X-Auth-Token header, which defaults
 * to LoginUtil.getToken() read at each call.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.level.model.StagePopupsResponse
import com.cymerio.qassistant.ui.level.model.StringResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface LevelChangeApi {

    @GET("seller/listStagePopups")
    fun getStagePopups(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<StagePopupsResponse>

    /**
     * code and type are sent as query parameters, and the StringResult reply carries the success
     * flag that SuccessMapper reads.
     */
    @GET("seller/reportStagePopupStatus")
    fun reportStagePopupStatus(@Query("code") code: Int, @Query("type") type: Int, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<StringResult>
}
