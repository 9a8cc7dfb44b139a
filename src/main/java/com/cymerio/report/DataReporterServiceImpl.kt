/*
 * Exposes a reporter service at an ARouter path; its only startup work is writing one info log
 * line.
 */
package com.cymerio.report

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.report.IDataReporterService
import com.cymerio.framework.log.KLog

/**
 * ARouter lookups of this path resolve to this class.
 */
@Route(path = "/umeng/reporter")
class DataReporterServiceImpl : IDataReporterService {
    override fun init(context: Context) {
        KLog.info(TAG, "init")
    }

    companion object {
        private const val TAG = "DataReporterServiceImpl"
    }
}
