/*
 * Wraps MaterialApi for callers and unpacks the server responses into plain lists. The three
 * overrides give BaseHttpRepository the host, HTTP client and interface class, and the request
 * methods go through the inherited api property.
 */
package com.cymerio.qassistant.ui.material.repository

import com.cymerio.api.OkHttpClientProvider
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.material.model.ArticleDetail
import com.cymerio.qassistant.ui.material.model.GoodsSumInfo
import com.cymerio.qassistant.ui.material.model.GoodsSumReq
import io.reactivex.Observable
import okhttp3.OkHttpClient

class MaterialRepository : BaseHttpRepository<MaterialApi>() {

    /**
     * Wraps the ids in a GoodsSumReq and keeps only the spuinfolist of the response, dropping the
     * rest of GoodsListResp.
     */
    fun requestGoodsList(idList: List<Int>): Observable<List<GoodsSumInfo>> {
        val req = GoodsSumReq(idList)
        return api.requestGoodsList(req).map { it.spuinfolist }
    }

    override fun hostProvider(): IHostProvider = LaikeHostProvider()

    override fun okHttpClient(): OkHttpClient {
        return OkHttpClientProvider.buildClient()
    }

    override fun apiClass(): Class<MaterialApi> {
        return MaterialApi::class.java
    }

    /**
     * Converts each detailList entry using the same response's baseList, so the result has one
     * ArticleDetail per detail entry, in the same order.
     */
    fun zcPull2(): Observable<List<ArticleDetail>> {
        return api.zcPull()
            .map {
                it.detailList.map { info -> info.toArticleDetail(it.baseList) }
            }
    }
}
