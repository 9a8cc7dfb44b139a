/*
 * Receives WeChat share and auth callbacks through AbsWxEntryActivity and only logs that they
 * arrived, along with each lifecycle step, through KLog. Neither the share result nor the auth
 * code is used further. Each lifecycle override calls super first and then logs at verbose level.
 */
package com.cymerio.qassistant.wxapi

import android.os.Bundle
import com.cymerio.framework.log.KLog
import com.cymerio.wxapi.AbsWxEntryActivity

	class WXEntryActivity : AbsWxEntryActivity(){
    override fun onGetWxShareResult(result: Int?) {
        KLog.instance.debug("WXEntryActivity","onGetWxShareResult")
    }

    override fun onGetWxAuthResult(code: String?) {
        // The code itself is not written to the log.
        KLog.instance.debug("WXEntryActivity","onGetWxAuthResult")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.instance.verbose("WXEntryActivity","WXEntryActivity onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.instance.verbose("WXEntryActivity","WXEntryActivity onDestroy")
    }

    override fun onPause() {
        super.onPause()
        KLog.instance.verbose("WXEntryActivity","WXEntryActivity onPause")
    }

    override fun onResume() {
        super.onResume()
        KLog.instance.verbose("WXEntryActivity","WXEntryActivity onResume")
    }

    override fun onStart() {
        super.onStart()
        KLog.instance.verbose("WXEntryActivity","WXEntryActivity onStart")
    }

    override fun onStop() {
        super.onStop()
        KLog.instance.verbose("WXEntryActivity","WXEntryActivity onStop")
    }
}
