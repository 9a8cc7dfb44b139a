/*
 * Retrofit endpoints for sharing. Two of them post to the same self-share path with different body
 * and response types, and both send the login token. The third loads goods details with an app id
 * header.
 */
package com.cymerio.howugo.share

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.packages.getMetaData
import com.cymerio.howugo.ui.goods.model.GoodsDetailsResp

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ShareApi {

    /**
     * Both this method and getQrcodeUrl post to this path; the caller's body type decides which
     * response class Retrofit parses. The token default is read from LoginUtil at each call.
     */
    @POST("share/getselfshare")
    fun reqInviteInfo(@Body req: InviteShareReq, @Header("X-Auth-Token") token: String = LoginUtil.token): Observable<InviteShareResp>

    /*** 获取二维码地址 */
    @POST("share/getselfshare")
    fun getQrcodeUrl(@Body req: SelfShareReq, @Header("X-Auth-Token") token: String = LoginUtil.token): Observable<SelfShareResp>

    /**
     * The appid header defaults to the CYMERIO_APP_ID manifest meta-data, read on every call.
     */
    @GET("goods/queryspu")
    fun getDetails(@Query("spuid") spuid: Int,
                   @Header("appid") appid: String =
                           getMetaData(RuntimeInfo.appContext, "CYMERIO_APP_ID")): Observable<GoodsDetailsResp>
}
