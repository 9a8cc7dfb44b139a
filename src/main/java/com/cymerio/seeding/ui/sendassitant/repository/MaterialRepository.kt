/*
 * Fetches material pages through MaterialApi, using BaseHttpRepository's getApi. The overrides
 * below choose the API class, the host provider and the OkHttp client. Each response is mapped
 * into a PageResult2.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult2
import com.cymerio.seeding.LaikeHostProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class MaterialRepository : BaseHttpRepository<MaterialApi>() {

    /**
     * lastCursor is sent as scroll_id, and lastCursor.isEmpty() is passed to getPageResult as its
     * isEmpty flag.
     */
    fun requestMaterialList(query: Int, lastCursor: String): Observable<PageResult2<String>> =
        getApi().requestMaterialList(query, lastCursor).map { it.getPageResult(lastCursor.isEmpty()) }

    override fun getApiClass() = MaterialApi::class.java

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.createClient()

}
