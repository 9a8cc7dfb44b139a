/*
 * Fills the BaseHttpRepository hooks with the Retrofit API type, host provider and HTTP client. It
 * then exposes one call that fetches the lucky-pocket response and unwraps its info field.
 */
package com.cymerio.qassistant.invite.luckypocket.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.invite.luckypocket.model.LuckyPocket
import io.reactivex.Observable
import okhttp3.OkHttpClient

class LuckyPocketRepository : BaseHttpRepository<LuckPocketApi>() {

    override fun getApiClass(): Class<LuckPocketApi> {
        return LuckPocketApi::class.java
    }

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient =
            OkHttpClientProvider.diff()

    /**
     * The map step turns each response into its LuckyPocket, so callers never see the wrapper.
     */
    fun getPocketDetails2(): Observable<LuckyPocket> =
            getApi()
                    .getPocketDetails()
                    .map { it.info }

}
