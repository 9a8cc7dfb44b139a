/*
 * Component app hook that stores the app id in a shared companion field. setAppId can write the
 * field at any time, but onDelayCreate overwrites it with the manifest meta-data value WX_APP_ID.
 */
package com.cymerio.wx

import android.app.Application
import androidx.annotation.Keep
import com.cymerio.component.IComponentApp
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData

@Keep
open class WxPlatformApp : IComponentApp {
    companion object {
        var APP_ID: String = ""

        val appId: String
            get() = APP_ID

        fun setAppId(id: String) {
            APP_ID = id
        }
    }

    override fun onDelayCreate(context: Application) {
        KLog.info("LogApp", "onDelayCreate")
        // This replaces any id set earlier through setAppId.
        APP_ID = context.getMetaData("WX_APP_ID")
    }

    override fun onTerminate() {
        KLog.info("LogApp", "onTerminate")
    }

    override fun onCreate(context: Application) {
    }
}
