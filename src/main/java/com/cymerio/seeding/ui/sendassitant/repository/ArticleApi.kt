/*
 * Declares the Retrofit POST endpoints used to publish articles, push content to WeChat, update
 * moments and their target users, create female tasks and fetch a product-list QR code. Each call
 * returns an RxJava Observable and sends an X-Auth-Token header. When a Kotlin caller leaves the
 * token out, LoginUtil.getToken() is read at that call. ArticleRepository builds the request
 * bodies and calls these methods without passing a token.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.http.CommonResult

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * createArticle and updateMoments post to the same recommend/newrecommend path and differ only in
 * the body type they send. The server therefore has to tell the two requests apart by their
 * content.
 */
interface ArticleApi {
    /**
     * 图文内容上传
     * @see com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository.createArticle
     */
    @POST("recommend/newrecommend")
    fun createArticle(
        @Body data: CreateArticleData,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<CommonResult>

    /**
     * 推送
     * @see com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository.sendToWx
     */
    @POST("wx/bindwx")
    fun send2Wx(
        @Body req: SnsSendReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<SnsSendResponse>

    /**
     * 拉新发帖更新
     * @see com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository.updateMoments
     */
    @POST("recommend/newrecommend")
    fun updateMoments(
        @Body req: UpdateMomentsReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<CommonResult>

    /**
     * 拉新发帖评论更新
     * @see com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository.updateMomentsUser
     */
    @POST("recommend/updaterecommendtouser")
    fun updateMomentsUser(
        @Body req: UpdateMomentsUserReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<CommonResult>

    /**
     * 推送给女者
     * @see com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository.sendToFemale
     */
    @POST("recommend/femaletask")
    fun send2Female(
        @Body req: FemaleTaskReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<FemaleTaskResp>

    /**
     * 请求商品主页小程序二维码
     * @see com.cymerio.seeding.ui.sendassitant.repository.ArticleRepository.requestQrcode
     */
    @POST("share/getzcshare")
    fun reqQrcode(
        @Body req: GoodsListQrcodeReq,
        @Header("X-Auth-Token") token: String = LoginUtil.getToken()
    ): Observable<GoodsListQrcodeResp>
}
