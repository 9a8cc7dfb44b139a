/*
 * Wraps the MomentsApi HTTP calls in RxJava Observables and reshapes each response inside map into
 * app models. The three overrides at the end supply the client, API interface and host from which
 * the base repository builds requests. Each public method fetches through getApi() and does its
 * conversion only in the map step.
 */
package com.cymerio.seeding.ui.moments.repository

import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.lang.empty
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.CommonResult
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.seeding.LaikeHostProvider
import com.cymerio.seeding.ui.model.GoodsSumInfo
import com.cymerio.seeding.ui.moments.model.MomentsDetails
import com.cymerio.seeding.ui.moments.model.SampleModel
import io.reactivex.Observable
import okhttp3.OkHttpClient

class MomentsRepository : BaseHttpRepository<MomentsApi>() {
    fun getMomentsList2(wxId: String, sendTime: String) : Observable<List<MomentsDetails>> {
        return getApi().getMomentsList(wxId, sendTime).map {
            // Only the first timeline entry is converted, using the response's parsed authors. An
            // empty timeline gives an empty list.
            it.timeline.firstOrNull()?.getMomentsList(it.authorList) ?: emptyList()
        }
    }

    fun getFemaleMomentsList(): Observable<List<MomentsDetails>> {
        return getApi().getFemaleMoments().map {
            it.contents.map {
                // No author list is passed, so each detail's author is null. Total 0 makes the
                // final flag false, and sendTime is empty.
                it.getMomentsDetails(String.empty(), emptyList(), 0)
            }
        }
    }

    fun getSampleMoments(): Observable<List<SampleModel>> {
        return getApi().getSampleMoments().map {
            it.samples.map {
                it.getSampleModel()
            }
        }
    }

    fun getSend2Users2(momentsId: String) : Observable<MomentsToLabel> {
        return getApi().getSend2Users(momentsId).map {
            // tolabel is a JSON string. When it is blank, the result is an empty label set instead
            // of a parse.
            if (it.tolabel.isNotBlank()) GsonUtils.fromJson(it.tolabel, MomentsToLabel::class.java)
            else MomentsToLabel(emptyList(), emptyMap())
        }
    }

    fun requestGoodsList(idList: List<Int>): Observable<List<GoodsSumInfo>> {
        // The id list is wrapped in a GoodsSumReq body, and only spuinfolist is kept from the
        // reply.
        return getApi().requestGoodsList(GoodsSumReq(idList)).map { it.spuinfolist }
    }

    fun getMomentsCount(wxId: String, sendTime: String): Observable<CountResponse> = getApi().getTimelineUserCount(wxId, sendTime)

    fun submitMoments(status: Int, momentsId: String): Observable<CommonResult> = getApi().approveOrReject(status, momentsId)

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.newClient()

    override fun getApiClass(): Class<MomentsApi>  = MomentsApi::class.java

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()
}
