/*
 * Acts as a component start-up hook. When the application is created it initialises the
 * OpenInstall SDK, but only in the main process, so other processes skip it. The delayed-create
 * and terminate hooks only log.
 */
package com.cymerio.track

import android.app.Application
import com.fm.openinstall.OpenInstall
import com.cymerio.component.IComponentApp
import com.cymerio.framework.log.KLog

class OpenInstallApp : IComponentApp {
    override fun onCreate(context: Application) {
        KLog.info("OpenInstallApp", "onCreate OpenInstallApp")
        if (OpenInstall.isMainProcess(context)) {
            OpenInstall.init(context)
        }
    }

    override fun onDelayCreate(context: Application) {
        KLog.info("OpenInstallApp", "onDelayCreate")
    }

    override fun onTerminate() {
        KLog.info("OpenInstallApp", "onTerminate ")

    }

}
