/*
 * Declares the Retrofit endpoints for a seller's invitation codes, invited sellers and
 * invitation-code notifications, each returning an RxJava Observable of its response type. Paged
 * calls take a last_cursor query value and a page_size that defaults to 50. Every call sends an
 * X-Auth-Token header whose default is read from LoginUtil each time the method is called, so
 * callers such as InvitationCodeRepository can pass only the cursor and filter.
 */
package com.dorvitra.code.repository

import com.dorvitra.code.model.CheckUnreadInvCodeNotificationsResp
import com.dorvitra.code.model.GetInvCodeNumberResp
import com.dorvitra.code.model.GetInvitedSellerNumberResp
import com.dorvitra.code.model.ListInvCodeNotificationsResp
import com.dorvitra.code.model.ListInvCodesResp
import com.dorvitra.code.model.ListInvitedSellersResp
import com.cymerio.component.auth.LoginUtil
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface InvitationCodeApi {


    /**
     * state is forwarded unchanged as a query value; the cursor is a Long here, unlike the Int
     * cursors in TeamApi.
     */
    @GET("seller/listInvCodes")
    fun queryInvCodes(
        @Query("state") state: Int,
        @Query("last_cursor") lastCursor:Long,
        @Query("page_size") pageSize:Int = 50,
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<ListInvCodesResp>

    @GET("seller/listInvitedSellers")
    fun queryInviteSeller(
        @Query("last_cursor") lastCursor:Long,
        @Query("page_size") pageSize:Int = 50,
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<ListInvitedSellersResp>


    /**
     * Takes no query values; only the token header is sent.
     */
    @GET("seller/getInvCodeNumber")
    fun getInvCodeNumber(
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<GetInvCodeNumberResp>

    @GET("seller/listInvCodeNotifications")
    fun queryInvCodeNotifications(
        @Query("last_cursor") lastCursor:Long,
        @Query("page_size") pageSize:Int = 50,
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<ListInvCodeNotificationsResp>



    @GET("seller/getInvitedSellerNumber")
    fun getInviteSellerNum(
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<GetInvitedSellerNumberResp>

    @GET("seller/checkUnreadInvCodeNotifications")
    fun checkUnreadInvCodeNotifications(
        @Header("X-Auth-Token") token:String = LoginUtil.instance.getToken()):Observable<CheckUnreadInvCodeNotificationsResp>


}
