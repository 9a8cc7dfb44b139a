/*
 * Repository that wires PanicBuyApi to the Laike host provider and a client from
 * OkHttpClientProvider, and exposes the two flash-sale queries to callers. The three overrides
 * supply the host, the HTTP client and the interface class to the base repository.
 */
package com.cymerio.seeding.ui.deadlines.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.deadlines.model.FlashSellLatelySessionsRsp
import com.cymerio.seeding.ui.deadlines.model.FlashSellSessionGoodsRsp
import io.reactivex.Observable
import okhttp3.OkHttpClient

class PanicBuyRepository : BaseHttpRepository<PanicBuyApi>() {

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.createClient()
    }

    override fun getApiClass(): Class<PanicBuyApi> {
        return PanicBuyApi::class.java
    }

    fun loadLatelySessions(): Observable<FlashSellLatelySessionsRsp> {
        return getApi().queryFlashSellLatelySessions()
    }

    fun loadSessionGoods(pageIndex: Int, id: Int): Observable<FlashSellSessionGoodsRsp> {
        // id has to be passed by name because pageSize comes before it and has a default. So the
        // page size stays 15, and uid comes from the last logged-in user.
        return getApi().queryFlashSellSessionGoods(pageIndex, id = id)
    }


}
