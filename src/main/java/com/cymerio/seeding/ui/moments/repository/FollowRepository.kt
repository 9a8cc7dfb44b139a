/*
 * Connects follow features to AttentionApi: the overrides give BaseHttpRepository a host provider,
 * an OkHttp client and the API class, and the public methods call getApi with a user id, mapping
 * follow status to a Boolean and passing follow results through unchanged.
 */
package com.cymerio.seeding.ui.moments.repository

import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.CommonResult
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient

class FollowRepository : BaseHttpRepository<AttentionApi>() {

    /**
     * A new LaikeHostProvider instance is returned on every call.
     */
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getOkHttpClient()

    override fun getApiClass(): Class<AttentionApi> = AttentionApi::class.java

    /**
     * 是否关注
     */
    fun getFollowState2(uid: String): Observable<Boolean> = getApi().getFollowState(uid).map { it.isFollowing }

    /**
     * follow
     */
    fun followUser(uid: String): Observable<CommonResult> = getApi().follow(uid)
}
