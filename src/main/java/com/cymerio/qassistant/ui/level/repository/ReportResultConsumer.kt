/*
 * Result callback for the popup status report: it logs the success flag, then removes the
 * lastReportStage key from the last logged-in user's AccountPref.
 */
package com.cymerio.qassistant.ui.level.repository

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog
import com.cymerio.framework.pref.AccountPref
import io.reactivex.functions.Consumer

object ReportResultConsumer : Consumer<Boolean> {
    override fun accept(reportSuccess: Boolean) {
        KLog.info("SellerLevelRepository", "getStagePopups report $reportSuccess")
        AccountPref.getInstance(LoginUtil.getLastUid()).remove2("lastReportStage")
    }
}
