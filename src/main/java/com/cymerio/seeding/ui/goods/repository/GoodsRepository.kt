/*
 * Sets up a BaseHttpRepository for GoodsApi with the shared OkHttp client and LaikeHostProvider.
 * Its request method wraps a list of ids in a GoodsSumReq and emits only the spuinfolist of the
 * response.
 */
package com.cymerio.seeding.ui.goods.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.repository.GoodsSumReq

import io.reactivex.Observable

import okhttp3.OkHttpClient

class GoodsRepository : BaseHttpRepository<GoodsApi>() {

    override fun getApiClass() = GoodsApi::class.java

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.get()

    override fun getHostProvider(): IHostProvider =
        LaikeHostProvider()

    fun requestGoodsList(idList: List<Int>): Observable<List<GoodsSumInfo>> =
        getApi().requestGoodsList(GoodsSumReq(idList))
            .map {
                // Every other field of the response is dropped.
                it.spuinfolist
            }
}
