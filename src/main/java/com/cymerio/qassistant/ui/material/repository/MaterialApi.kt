/*
 * Declares the Retrofit endpoints for material data: a POST that sends a goods id request and a
 * GET pull, each sending the login token in the X-Auth-Token header.
 */
package com.cymerio.qassistant.ui.material.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.qassistant.ui.material.model.GoodsListResp
import com.cymerio.qassistant.ui.material.model.GoodsSumReq
import com.cymerio.qassistant.ui.material.model.ZcPullRes
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface MaterialApi {

    /**
     * The token parameter defaults to LoginUtil.getToken(), evaluated at each call, so callers
     * normally pass only the request body.
     */
    @POST("goods/queryspuwithaward")
    fun requestGoodsList(@Body req: GoodsSumReq, @Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<GoodsListResp>

    @GET("udb/zcpull")
    fun zcPull(@Header("X-Auth-Token") token: String = LoginUtil.getToken()): Observable<ZcPullRes>
}
