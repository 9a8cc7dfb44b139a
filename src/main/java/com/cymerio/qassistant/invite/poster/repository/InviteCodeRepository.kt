/*
 * Binds InviteCodeApi to BaseHttpRepository with a LaikeHostProvider and a client from
 * OkHttpClientProvider, and forwards each invite-code call through getApi().
 */
package com.cymerio.qassistant.invite.poster.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import okhttp3.OkHttpClient

class InviteCodeRepository: BaseHttpRepository<InviteCodeApi>() {
    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.createOkHttpClient()
    }

    override fun getApiClass(): Class<InviteCodeApi> {
        return InviteCodeApi::class.java
    }

    /**
     * Returns an unsubscribed Observable; no request is sent until a caller subscribes.
     */
    fun verifyInviteCode(code: String) = getApi().verifyInviteCode(code)

    fun getCodeInfo(code: String) = getApi().getCodeInfo(code)

}
