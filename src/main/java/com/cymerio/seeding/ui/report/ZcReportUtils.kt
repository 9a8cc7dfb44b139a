/*
 * Reports a share statistic for an id and type through one shared ShareMaterialRepository, running
 * the request on the IO scheduler and logging the result or error on the main thread.
 */
package com.cymerio.seeding.ui.report

import android.annotation.SuppressLint
import com.cymerio.framework.log.KLog
import com.cymerio.seeding.ui.repository.ShareMaterialRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ZcReportUtils {

    private val shareMaterialRepository: ShareMaterialRepository = ShareMaterialRepository()

    @SuppressLint("CheckResult")
    fun reportZcStat(id: String,type:String) {
        KLog.debug("ZcReportUtils", "reportZcStat type="+type)
        // The subscription is never stored, so callers cannot cancel it and get nothing back.
        shareMaterialRepository.reportShare(id, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info("ZcReportUtils", "reportZcStat ${it.received}")
            }, {
                KLog.error("ZcReportUtils", "reportZcStat ", it)
            })
    }
}
