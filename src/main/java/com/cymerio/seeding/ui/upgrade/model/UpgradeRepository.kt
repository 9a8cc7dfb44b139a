/*
 * Gives BaseHttpRepository the host, OkHttp client and API interface it needs. It exposes both
 * calls without arguments, so UpgradeApi's defaults supply the LoginUtil seller id and token at
 * the moment of each call.
 */
package com.cymerio.seeding.ui.upgrade.model

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class UpgradeRepository : BaseHttpRepository<UpgradeApi>() {

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.createClient()

    override fun getApiClass() = UpgradeApi::class.java

    fun getUpgradeProgress(): Observable<UpgradeProgressResp> = getApi().getUpgradeProgress()

    fun getMentorContact(): Observable<GetMentorContactResp> = getApi().getMentorContact()
}
