/*
 * Repository that plugs the material API into BaseHttpRepository by supplying its host provider,
 * HTTP client and interface class, then exposes one load method per endpoint. Each load method
 * forwards to getApi() with only the arguments it varies, leaving token and page size to the
 * MaterialApi defaults.
 */
package com.cymerio.seeding.ui.material.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.material.model.GoodsShareExtraRes
import com.cymerio.seeding.ui.material.model.PageRecRes
import io.reactivex.Observable
import okhttp3.OkHttpClient

class MaterialRepository : BaseHttpRepository<MaterialApi>() {

    /**
     * Returns a new LaikeHostProvider on every call.
     */
    override fun getHostProvider(): IHostProvider {
       return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
         return OkHttpClientProvider.createClient()
    }

    override fun getApiClass(): Class<MaterialApi> {
       return MaterialApi::class.java
    }

    fun loadHotSale(lastCursor: Long): Observable<PageRecRes> {
         return getApi().fetchHotSale(lastCursor = lastCursor)
    }

    fun loadQueryPageRec(lastCursor: Long): Observable<PageRecRes> {
      return getApi().fetchTodayRec(lastCursor = lastCursor)
    }

    fun loadTrailRec(lastCursor: Long): Observable<PageRecRes> {
        return getApi().fetchTrailRec(lastCursor = lastCursor)
    }

    fun loadTabData(tabType:Int,lastCursor: Long): Observable<PageRecRes> {
        return getApi().fetchTabData(tabType,lastCursor)
    }


    /**
     * Wraps the single id in a one-element array, so this request always asks for exactly one spu.
     */
    fun loadGoodsShareExtra(spuId:Int): Observable<GoodsShareExtraRes> {
         return getApi().postGoodsShareExtra(GoodsShareExtraReq(arrayOf(spuId)))
    }
}
