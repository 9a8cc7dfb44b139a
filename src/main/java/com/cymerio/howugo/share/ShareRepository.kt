/*
 * Repository for the share endpoints, using the host from LaikeHostProvider and the shared OkHttp
 * client. Each request builds a JSON scene string from the last logged-in uid, a source tag and
 * the share action id. That string is wrapped with the productList page path and sent. Each
 * response is stamped with the caller's action id before it is emitted, so downstream code sees
 * the id the client chose. getGoodsShareInfo combines the goods details with the QR request.
 */
package com.cymerio.howugo.share

import com.cymerio.component.auth.LoginUtil
import com.cymerio.howugo.http.LaikeHostProvider
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

class ShareRepository: BaseHttpRepository<ShareApi>() {

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getClient()


    override fun getApiClass(): Class<ShareApi> = ShareApi::class.java

    /**
     * 生成自助分享小程序码
     */
    fun getQrcodeUrl2(
        pvid: Int,
        shareId: String,
        luckyId: String? = null
    ): Observable<SelfShareResp> {
        val params = JSONObject().apply {
            put("shareid", LoginUtil.lastUid.toString())
            put("shareActionId", shareId)
            put("spuIds", JSONArray(listOf<Int>(pvid)))
            // org.json drops the key when the value is null, so luckyBagId is only sent when
            // luckyId is given.
            put("luckyBagId", luckyId)
            put("source", "3_goods_detail")
        }
        return getApi()
            .getQrcodeUrl(
                SelfShareReq(
                    QrcodeReq(
                        params.toString(),
                        "pages/productList/productList"
                    ),
                    shareId
                )
            )
            .map { it.apply { shareActionId = shareId } }
    }

    /**
     * 邀请分享
     */
    fun getInviteInfo(shareActionId: String): Observable<InviteShareResp> {
        val params = JSONObject().apply {
            put("sharerid", LoginUtil.lastUid.toString())
            put("source", "3_invite")
            put("shareActionId", shareActionId)
        }
        return getApi()
            .reqInviteInfo(
                InviteShareReq(
                    QrcodeReq(
                        params.toString(),
                        "pages/productList/productList"
                    ),
                    shareActionId
                )
            )
            .map { it.apply { shareId = shareActionId } }
    }

    /**
     * 相关分享接口
     */
    fun getGoodsShareInfo(spuId: Int, shareActionId: String, luckyId: String?): Observable<GoodsShareResp> {
        val params = JSONObject().apply {
            put("sharerid", LoginUtil.lastUid.toString())
            put("spuIds", JSONArray(listOf<Int>(spuId)))
            put("source", "3_goods_detail")
            put("shareActionId", shareActionId)
            luckyId?.let { put("luckyId", luckyId) }
        }
        // zipWith pairs the first emission of each stream, so the result appears only after both
        // requests succeed, and it errors if either one fails.
        return getApi().getDetails(spuId)
        .zipWith(
            getQrcodeUrl2(spuId, shareActionId, luckyId),
            BiFunction
            { t1: GoodsDetailsResp, t2: SelfShareResp -> GoodsShareResp.createFromGoods(t1, t2) })
    }

}
