/*
 * Exposes MaterialApi calls as RxJava Observables for reporting a share, loading labels and paging
 * the material list of a goods item, using the same host provider and shared OkHttp client as
 * SeedingRepository. Only the list query builds a request body; the other calls forward their
 * arguments.
 */
package com.cymerio.seeding.ui.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.model.SpuZcListResp
import com.cymerio.seeding.ui.model.ZcLabel
import com.cymerio.seeding.ui.share.ReportRes
import io.reactivex.Observable
import okhttp3.OkHttpClient

class ShareMaterialRepository : BaseHttpRepository<MaterialApi>() {

    fun reportShare(id: String, type: String): Observable<ReportRes> {
        return getApi().reportZcStat(id, type)
    }

    fun queryZcLabels(): Observable<ZcLabel> {
        return getApi().queryZcLabel()
    }

    fun querySpuZcList2(
        spuId: String,
        label: String,
        lastCursor: String,
        selfMore: Int
    ): Observable<SpuZcListResp> {
        // pageSize keeps its default of 20, and selfMore is passed by name because it follows
        // pageSize.
        return getApi().querySpuZcList(SpuZcListRequest(spuId, label,
            lastCursor, selfMore = selfMore)).map { it }
    }

    override fun getApiClass(): Class<MaterialApi> = MaterialApi::class.java

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getClient()
}
