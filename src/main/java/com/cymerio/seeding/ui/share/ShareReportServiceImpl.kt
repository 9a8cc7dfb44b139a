/*
 * Routed service that forwards share reports to a ShareReportViewModel it creates in init. Until
 * init runs, viewModel is null, so both report calls do nothing; init must come first.
 * reportShareData only stores its argument in this instance.
 */
package com.cymerio.seeding.ui.share

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.share.IShareReportService
import com.cymerio.component.share.RecData
import com.cymerio.framework.log.KLog

@Route(path = "/seeding/shareReport")
class ShareReportServiceImpl : IShareReportService {

    private var recData: RecData? = null
    private var viewModel: ShareReportViewModel? = null

    override fun shareGoodsReport(spuid: Int, data: RecData?) {
        // Before init, viewModel is null and this call is skipped.
        viewModel?.shareReport(spuid, data)
    }

    override fun reportShareExtras(params: Map<String, String>) {
        viewModel?.reportShareTrace(params)
    }

    override fun reportShareData(data: RecData?) {
        recData = data
    }

    override fun init(context: Context?) {
        // Each init call builds a new view model, replacing any earlier one.
        viewModel = ShareReportViewModel()
        KLog.i("ShareReportServiceImpl", "init ShareReportServiceImpl")
    }
}
