/*
 * Retrofit declarations for the flash-sale endpoints: one fetches the recent sessions, and the
 * other pages through the goods of a single session. Each call returns an RxJava Observable, so no
 * request is sent until something subscribes.
 */
package com.cymerio.seeding.ui.deadlines.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsRsp
import com.cymerio.seeding.ui.deadlines.model.FlashSellSessionGoodsRsp
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface PanicBuyApi {

    /**
     * 最近场次列表
     */
    @GET("operation/queryFlashSellLatelySessions")
    fun queryFlashSellLatelySessions(): Observable<FlashSellLatelySessionsRsp>

    /**
     * 场次商品列表
     */
    @GET("operation/queryFlashSellSessionGoods")
    fun queryFlashSellSessionGoods(
        @Query("page_index") pageIndex: Int,
        @Query("page_size") pageSize: Int = 15,
        @Query("id") id: Int,
        @Query("uid") uid: Long = LoginUtil.instance.getLastUid()
    ): Observable<FlashSellSessionGoodsRsp>

}
