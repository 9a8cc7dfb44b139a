/*
 * Starts the Bugly SDK from the application's onCreate, but only when RuntimeInfo.enableLog is
 * set, reading the app id from the manifest meta-data key BUGLY_APPID.
 */
package com.cymerio.crash

import android.app.Application

import com.cymerio.component.IComponentApp
import com.cymerio.crash.R
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

class BuglyCrashApp : IComponentApp {
    override fun onCreate(context: Application) {
        val appId = getMetaData(context, "BUGLY_APPID")
        KLog.i("BuglyCrashApp", "onCreate crash module $appId isMainProcess:${RuntimeInfo.enableLog}")
        if (RuntimeInfo.enableLog) {
            //检测更新
            Beta.upgradeDialogLayoutId = R.layout.dialog_upgrade_layout// layout的id
            // An empty or whitespace-only id skips initialisation and only logs a warning.
            if (appId.isBlank()) {
                KLog.w("BuglyCrashApp", "BUGLY CRASH SHOULD SET BUGLY_APPID IN AndroidManifest.xml")
            } else {
                // RuntimeInfo.debug is passed as the SDK's debug flag.
                Bugly.init(context, appId, RuntimeInfo.debug)
            }
        }
    }

    override fun onDelayCreate(context: Application) {
    }

    override fun onTerminate() {}
}
