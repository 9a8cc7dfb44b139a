/*
 * Fetches stage popups and reports popup status over Retrofit, giving BaseHttpRepository its host
 * provider, OkHttp client and API class. getStagePopups2 reads a per-user lastReportStage int from
 * AccountPref. reportStagePopupStatus writes code to that key when the report completes or fails,
 * and ReportResultConsumer removes it when a result arrives.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import com.cymerio.http.BaseHttpRepository
import com.cymerio.http.IHostProvider
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.qassistant.http.LaikeHostProvider
import com.cymerio.qassistant.ui.level.model.StagePopupsResponse
import io.reactivex.Observable
import okhttp3.OkHttpClient

class SellerLevelRepository : BaseHttpRepository<LevelChangeApi>() {

    companion object {
        private const val TAG = "SellerLevelRepository"
    }

    override fun getHostProvider(): IHostProvider = LaikeHostProvider()

    override fun getHttpClient(): OkHttpClient = OkHttpClientProvider.getOkHttpClient()

    override fun getApiClass(): Class<LevelChangeApi> = LevelChangeApi::class.java

    /**
     * A response changes only if shouldShowPop() is true and its code equals the stored
     * lastReportStage. Then the report is sent again and fixStageHasPopup is applied before the
     * same object is passed on. For example, with 3 stored, a response with code 3 triggers both
     * steps, and one with code 4 passes through untouched.
     */
    fun getStagePopups2(): Observable<StagePopupsResponse> {
        return getApi().getStagePopups().map { response ->
            if (response.shouldShowPop()) {
                val lastReportStage = AccountPref.getInstance(LoginUtil.getLastUid()).getInt("lastReportStage")
                if (lastReportStage == response.code) {
                    // The report is subscribed here inside map and runs on its own; its Disposable
                    // is not kept.
                    reportStagePopupStatus(response.code, response.type)
                        .subscribe(ReportResultConsumer, ReportErrorConsumer)
                    response.fixStageHasPopup()
                }
            }
            response
        }
    }

    /**
     * map turns the StringResult into its isSuccess flag. In RxJava, onNext reaches a subscriber
     * such as ReportResultConsumer before doOnComplete runs, so after a normal reply the key is
     * removed and then set to code again.
     */
    fun reportStagePopupStatus(code: Int, type: Int): Observable<Boolean> {
        return getApi().reportStagePopupStatus(code, type)
                .map(SuccessMapper)
                .doOnComplete {
                    saveLastReportStage(code)
                    KLog.info(TAG, "reportStagePopupStatus $code $type")
                }
                .doOnError {
                    saveLastReportStage(code)
                    KLog.info(TAG, "reportStagePopupStatus error $code $type")
                }
    }

    private fun saveLastReportStage(code: Int) {
        AccountPref.getInstance(LoginUtil.getLastUid()).setInt("lastReportStage", code)
    }
}
