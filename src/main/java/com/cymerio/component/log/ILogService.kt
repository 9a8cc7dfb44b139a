/*
 * Provider that exports logs and delivers the resulting File through an Observable.
 */
package com.cymerio.component.log

import com.alibaba.android.arouter.facade.template.IProvider
import io.reactivex.Observable
import java.io.File

interface ILogService : IProvider {
    fun exportLogs(): Observable<File>
}
