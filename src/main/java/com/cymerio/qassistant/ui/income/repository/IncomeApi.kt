/*
 * Retrofit GET endpoint that returns paged income records as an RxJava Observable; pageSize
 * defaults to 20, and the token header defaults to the current login token.
 */
package com.cymerio.qassistant.ui.income.repository

import com.cymerio.component.auth.LoginUtil

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface IncomeApi {

    @GET("finace/getmilog")
    fun getIncomeRecords(
        @Query("mitype") type: Int,
        @Query("lastCursor") lastCursor: Long = 0L,
        @Query("pageSize") pageSize: Int = 20,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<IncomeRecordsResp>

}
