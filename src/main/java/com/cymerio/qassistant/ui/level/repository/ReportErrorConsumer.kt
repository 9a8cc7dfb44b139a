/*
 * Error callback for the popup status report that logs the throwable under the
 * SellerLevelRepository tag and does nothing more.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.framework.log.KLog
import io.reactivex.functions.Consumer

object ReportErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        KLog.error("SellerLevelRepository", "getStagePopups report",throwable)
    }
}
