/*
 * Wraps TeamApi, turning the paged fans, group-order and golden-group responses into PageResult
 * values via getPage, with a flag that is true only for cursor 0. The summary and group-stats
 * responses pass through as they are. The fans detail and summary calls always use LoginUtil's
 * default uid, while the group calls take uid from the caller. Like InvitationCodeRepository, it
 * gives BaseHttpRepository its host, client and API class.
 */
package com.dorvitra.code.repository

import com.dorvitra.code.LaikeHostProvider
import com.dorvitra.code.model.FansDetail
import com.dorvitra.code.model.GoldenGroupInfo
import com.dorvitra.code.model.MyGroupStatsResp
import com.dorvitra.code.model.SellerFansOrderSummaryResp
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.http.PageResult
import io.reactivex.Observable
import okhttp3.OkHttpClient

class TeamRepository: BaseHttpRepository<TeamApi>() {

    fun getSellerFansOrderDetails(lastCursor: Int): Observable<PageResult<FansDetail>> {
        return getApi().getSellerFansOrderDetails(lastCursor)
            .map {
                it.getPage(lastCursor == 0)
            }
    }

    fun getSellerFansOrderSummary(): Observable<SellerFansOrderSummaryResp>{
        return getApi().getSellerFansOrderSummary()
    }

    fun getMyGoldenGroupDetails(lastCursor: Int,uid:String): Observable<PageResult<GoldenGroupInfo>> {
        // uid is passed by name because pageSize sits between the cursor and uid; naming it keeps
        // page_size at 50.
        return getApi().getMyGoldenGroupDetails(lastCursor, uid = uid)
            .map {
                it.getPage(lastCursor == 0)
            }
    }

    fun getMyGroupStats(type:Int,uid:String):Observable<MyGroupStatsResp>{
        return getApi().getMyGroupStats(type,uid = uid)
    }


    fun getSellerGroupOrderDetails(lastCursor: Int,uid:String):Observable<PageResult<FansDetail>>{
        return getApi().getSellerGroupOrderDetails(lastCursor,uid = uid)
            .map {
                it.getPage(lastCursor == 0)
            }
    }


    override fun getHostProvider(): IHostProvider {
        return LaikeHostProvider()
    }

    override fun getHttpClient(): OkHttpClient {
        return OkHttpClientProvider.getClient()
    }

    override fun getApiClass(): Class<TeamApi> {
        return TeamApi::class.java
    }
}
