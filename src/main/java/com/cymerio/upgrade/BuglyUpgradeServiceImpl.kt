/*
 * Registers an ARouter upgrade service backed by Bugly's Beta module; init only writes a log line.
 */
package com.cymerio.upgrade

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.component.upgrade.IUpgradeService
import com.cymerio.framework.log.KLog
import com.tencent.bugly.beta.Beta

@Route(path = "/upgrade/upgrade")
class BuglyUpgradeServiceImpl : IUpgradeService {
    override fun init(context: Context?) {
        KLog.i("BuglyUpgradeServiceImpl", "init bugly upgrade, BUGLY_APPID must be in AndroidManifest.xml")
    }

    override fun checkUpgrade() {
        // Requests a manual, non-silent upgrade check through Bugly.
        Beta.checkUpgrade(true, false)
    }
}
