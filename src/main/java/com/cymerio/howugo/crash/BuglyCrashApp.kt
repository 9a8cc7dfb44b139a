/*
 * Component hook that starts the Bugly crash-reporting SDK in onCreate and passes RuntimeInfo's
 * debug flag; the terminate and delayed-create hooks do nothing.
 */
package com.cymerio.howugo.crash

import android.app.Application
import com.cymerio.component.IComponentApp
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.tencent.bugly.Bugly

open class BuglyCrashApp : IComponentApp {

    override fun onCreate(context: Application) {
        KLog.i("BuglyCrashApp", "onCreate crash module")
        Bugly.init(context, "YOUR_BUGLY_APP_ID", RuntimeInfo.isDebug)
    }

    override fun onTerminate() {
    }

    override fun onDelayCreate(context: Application) {
    }
}
