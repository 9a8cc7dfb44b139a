/*
 * Retrofit interface that fetches one spu's details as an RxJava Observable, sending the spu id as
 * a query parameter and the app id as a header.
 */
package com.cymerio.howugo.ui.goods.repository

import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface GoodsApi {
    @GET("goods/queryspu")
    fun getDetails(
        @Query("spuid") supId: Int,
        @Header("appid") appId: String
    ): Observable<GoodsDetailsResp>
}
