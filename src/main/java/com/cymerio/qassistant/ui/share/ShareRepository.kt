/*
 * Configures a ShareApi repository with the Laike host and a client from OkHttpClientProvider, and
 * builds the invite-share request.
 */
package com.cymerio.qassistant.ui.share

import com.cymerio.api.OkHttpClientProvider
import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.json.JSONObject

class ShareRepository : BaseHttpRepository<ShareApi>() {
    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.buildClient()
    }

    override fun getApiClass(): Class<ShareApi> {
        return ShareApi::class.java
    }

    fun fetchInviteShare(): Observable<InviteShareResp> {
        val json = JSONObject()
        // The scene is a JSON string such as {"sharerid":"42"}, and it is sent together with the
        // product list page path.
        json.put("sharerid", LoginUtil.getUid().toString())
        return api.reqInviteInfo(InviteShareReq(QrcodeReq(json.toString(), "pages/productList/productList")))
    }
}
