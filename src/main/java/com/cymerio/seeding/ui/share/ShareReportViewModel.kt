/*
 * Runs share and trace report requests from ShareReportRepository on the IO scheduler and logs
 * each result or error on the main thread. Both methods follow the same pattern and add their
 * Disposable to one shared CompositeDisposable, so the subscriptions can be disposed together.
 */
package com.cymerio.seeding.ui.share

import android.annotation.SuppressLint
import com.cymerio.component.share.RecData
import com.cymerio.framework.log.KLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ShareReportViewModel {
    private val disposables = CompositeDisposable()
    private val repository = ShareReportRepository()

    /**
     * CheckResult is suppressed because the returned Disposable is kept in disposables below.
     */
    @SuppressLint("CheckResult")
    fun shareReport(spuid: Int, data: RecData?) {
        // The request runs on the IO pool; observeOn moves both callbacks to the main thread,
        // where only logging happens.
        val d = repository.reportShareGoods(spuid, data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i(TAG, "report share goods result:${it.result}")
            }, {
                // The error callback handles failures, so a failed report is logged and never
                // thrown to the caller.
                KLog.e(TAG, "report share goods fail", it)
            })
        disposables.add(d)
    }

    @SuppressLint("CheckResult")
    fun reportShareTrace(params: Map<String, String>) {
        val d = repository.reportShareTrace(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.i(TAG, "reportShareTrace:${it.result}")
            }, {
                KLog.e(TAG, "reportShareTrace fail", it)
            })
        disposables.add(d)
    }

    companion object {
        private const val TAG = "ShareReportViewModel"
    }
}
