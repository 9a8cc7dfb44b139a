/*
 * Turns app-level values into the request bodies ArticleApi expects and returns the API Observable
 * unsubscribed, so callers choose threading and handle errors. ID and path lists become single
 * semicolon-joined strings. requestQrcode also builds a JSON payload and maps the response down to
 * the QR code URL alone.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.CommonResult
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.repository.Moments2UserResponse
import com.cymerio.seeding.ui.moments.repository.MomentsToLabel
import com.cymerio.seeding.ui.sendassitant.model.PictureData

import io.reactivex.Observable

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONObject

import java.util.UUID

/**
 * The three overrides give the base class the API interface, host and HTTP client it uses to build
 * the instance returned by getApi().
 */
class ArticleRepository : BaseHttpRepository<ArticleApi>() {
    override fun getApiClass(): Class<ArticleApi> = ArticleApi::class.java
    override fun getHostProvider(): IHostProvider = LaikeHostProvider()
    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.createClient()

    fun createArticle(
        wxId: String,
        pictureData: List<PictureData>,
        content: String,
        time: String,
        userIds: List<String>,
        toUserTitle: String, toLabel: MomentsToLabel
    ): Observable<CommonResult> {
        // For example ["u1","u2"] becomes "u1;u2", and an empty list becomes "".
        val toUser = userIds.joinToString(";")
        return getApi().createArticle(CreateArticleData.create(wxId, pictureData, content, time, toUser, toUserTitle, toLabel))
    }

    /**
     * 推送商品详情页到微信
     * @param wxId
     * @param content 微信号正文
     * @param paths 商品图片地址集合
     */
    fun sendToWx(wxId: String, content: String,  paths: List<String>): Observable<SnsSendResponse> {
        // Image paths are sent as one semicolon-joined string, e.g. ["a.jpg","b.jpg"] becomes
        // "a.jpg;b.jpg".
        val pathWithSimilar = paths.joinToString(";")
        val request = SnsSendReq(wxId, content, pathWithSimilar)
        return getApi().send2Wx(request)
    }

    /**
     * 朋友圈更新
     * @param wxId
     * @param moments
     */
    fun updateMoments(wxId: String, moments: MomentsDetails): Observable<CommonResult> {
        return getApi().updateMoments(UpdateMomentsReq.fromMoments(wxId, moments))
    }


    /**
     * 朋友圈评论更新
     * @param momentsId
     * @param moments
     */
    fun updateMomentsUser(momentsId: String, moments: Moments2UserResponse): Observable<CommonResult> {
        // touser, tolabel and tousertitle are copied unchanged from the given response and paired
        // with momentsId.
        return getApi().updateMomentsUser(
            UpdateMomentsUserReq(
                momentsId,
                moments.touser,
                moments.tolabel,
                moments.tousertitle
            )
        )
    }

    /**
     * 推送给女者
     * @param wxId
     * @param zcId
     * @param groupUsers
     */
    fun sendToFemale(wxId: String, zcId: String, groupUsers: List<String>): Observable<FemaleTaskResp> {
        // Group user IDs are joined with ";" in the same way as in createArticle.
        return getApi().send2Female(FemaleTaskReq(wxId, zcId, groupUsers.joinToString(";")))
    }

    fun requestQrcode(spuIds: List<Int>): Observable<String> {
        // A new random UUID is made for every request and sent beside the QR payload.
        val uuid = UUID.randomUUID().toString()
        val obj = JSONObject().apply {
            put("sharerid", LoginUtil.getLastUid().toString())
            // Zero IDs are dropped before building the array, so [12, 0, 7] is sent as [12,7].
            put("spuIds", JSONArray(spuIds.filterNot { item -> item == 0 }.toList()))
        }
        // The payload goes as a JSON string together with the product-list page path, and only
        // qrcodeurl is passed on. Errors flow through unchanged.
        return getApi()
            .reqQrcode(GoodsListQrcodeReq(QrcodeReq(obj.toString(), "pages/productList/productList"), uuid))
            .map { it.qrcodeurl }
    }
}
