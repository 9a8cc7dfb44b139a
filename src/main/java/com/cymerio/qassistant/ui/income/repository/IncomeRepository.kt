/*
 * Supplies BaseHttpRepository with a LaikeHostProvider host, the shared OkHttp client and the
 * IncomeApi class. getIncomeRecords passes type, cursor and page size through, which leaves the
 * auth header to its default token.
 */
package com.cymerio.qassistant.ui.income.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.income.model.MiDetail

import io.reactivex.Observable

import okhttp3.OkHttpClient

class IncomeRepository : BaseHttpRepository<IncomeApi>() {
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()
    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getOkHttpClient()
    override fun getApiClass(): Class<IncomeApi> = IncomeApi::class.java

    fun getIncomeRecords(
        type: Int,
        lastCursor: Long,
        pageSize: Int
    ): Observable<PageResult<MiDetail>> {
        // getPage is called without arguments, so refreshOnly stays false.
        return getApi().getIncomeRecords(type, lastCursor, pageSize).map { it.getPage() }
    }

}
