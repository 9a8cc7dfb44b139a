/*
 * Wraps InvitationCodeApi so callers pass only cursors or state, while the interface defaults fill
 * in page size and token. The three list queries map each raw response through its getPage, with a
 * flag that is true only when the requested cursor is zero, to yield a PageResult. The count and
 * unread-check calls return the raw response Observable untouched. The overrides at the end give
 * BaseHttpRepository its host provider, OkHttp client and API interface class.
 */
package com.dorvitra.code.repository

import com.dorvitra.code.LaikeHostProvider
import com.dorvitra.code.model.CheckUnreadInvCodeNotificationsResp
import com.dorvitra.code.model.GetInvCodeNumberResp
import com.dorvitra.code.model.GetInvitedSellerNumberResp
import com.dorvitra.code.model.InvCodeNotification
import com.dorvitra.code.model.InvitationCode
import com.dorvitra.code.model.InvitedSeller
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import io.reactivex.Observable
import okhttp3.OkHttpClient

class InvitationCodeRepository:BaseHttpRepository<InvitationCodeApi>() {
    fun queryInvCodes(state: Int, lastCursor: Long): Observable<PageResult<InvitationCode>> {
        return getApi().queryInvCodes(state, lastCursor)
            .map {
                // Example: cursor 0L passes true, and a later cursor such as 1200L passes false.
                it.getPage(lastCursor == 0L)
            }

    }

    fun checkUnreadInvCodeNotifications(): Observable<CheckUnreadInvCodeNotificationsResp> {
        return getApi().checkUnreadInvCodeNotifications()
    }

    fun getInvCodeNumber(): Observable<GetInvCodeNumberResp>{
        return getApi().getInvCodeNumber()
    }

    fun getInvitedSellerNumber():Observable<GetInvitedSellerNumberResp>{
        return getApi().getInviteSellerNum()
    }



    fun queryInvCodeNotifications(lastCursor: Long):Observable<PageResult<InvCodeNotification>>{
        // The named argument binds the first parameter, so page_size and token still take their
        // defaults.
        return getApi().queryInvCodeNotifications(lastCursor = lastCursor)
            .map {
                it.getPage(lastCursor == 0L)
            }
    }

     fun queryInviteSeller(lastCursor: Long):Observable<PageResult<InvitedSeller>>{
        return getApi().queryInviteSeller(lastCursor)
            .map {
                it.getPage(lastCursor == 0L)
            }
    }


    override fun getHostProvider(): IHostProvider {
        // A new LaikeHostProvider is built on every call.
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<InvitationCodeApi> {
        return   InvitationCodeApi::class.java
    }


}
