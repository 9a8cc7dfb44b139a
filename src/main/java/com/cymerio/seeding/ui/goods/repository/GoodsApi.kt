package com.cymerio.seeding.ui.goods.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.ui.repository.GoodsListResp
import com.cymerio.seeding.ui.repository.GoodsSumReq

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Retrofit interface that POSTs a GoodsSumReq to goods/queryspuwithaward. Unless the caller passes
 * a token, the X-Auth-Token header is read from LoginUtil on each call.
 */
interface GoodsApi {
    @POST("goods/queryspuwithaward")
    fun requestGoodsList(
        @Body req: GoodsSumReq,
        @Header("X-Auth-Token")
        token: String = LoginUtil.instance.getToken()
    ): Observable<GoodsListResp>
}
