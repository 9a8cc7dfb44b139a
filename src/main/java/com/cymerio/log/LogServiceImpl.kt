/*
 * Exposes log export through the ILogService route "/log/service": exportLogs returns
 * LogFileProvider's deferred zip Observable, which zips at most four log files when subscribed.
 */
package com.cymerio.log

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.log.ILogService
import com.cymerio.framework.log.KLog
import io.reactivex.Observable
import java.io.File

@Route(path = "/log/service")
class LogServiceImpl : ILogService {
    override fun exportLogs(): Observable<File> {
        return LogFileProvider.observeZipLogFile()
    }

    override fun init(context: Context?) {
        KLog.info("LogServiceImpl", "init LogServiceImpl")
    }
}
