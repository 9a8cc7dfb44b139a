/*
 * Builds GoodsApi through the base repository by supplying the interface class, a
 * LaikeHostProvider and the client from OkHttpClientProvider. It adds a details call that reads
 * the app id and prepares the activity info of each response.
 */
package com.cymerio.howugo.ui.goods.repository

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.packages.getMetaData
import com.cymerio.howugo.http.LaikeHostProvider
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class GoodsRepository : BaseHttpRepository<GoodsApi>() {

    /**
     * The app id is read from manifest meta-data on every call, so each request picks up the
     * "CYMERIO_APP_ID" value.
     */
    fun getDetails2(supId: Int): Observable<GoodsDetailsResp> {
        val appId = getMetaData(RuntimeInfo.appContext, "CYMERIO_APP_ID")
        // doOnNext runs initObject on a non-null actInfo for each emitted response before
        // downstream subscribers receive it. A null actInfo is skipped.
        return getApi().getDetails(supId, appId).doOnNext {
            it.spuinfo.actInfo?.initObject()
        }
    }


    override fun getApiClass() = GoodsApi::class.java

    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }
}
