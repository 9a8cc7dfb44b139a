/*
 * Trampoline activity that takes the URI from its launching intent, hands it to the handler
 * registered for that URI's scheme, and then finishes. handlers is built once per instance from
 * each handler's getScheme; if two reported the same scheme, toMap would keep the later one.
 */
package com.cymerio.qassistant.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog

internal class UriNavigateActivity : BaseActivity() {
    private val mainHandler = Handler(Looper.getMainLooper())

    private val handlers = listOf(
        XiaoqianHandler(),
        WxMiniProgramHandler(),
        DefaultHandler()
    ).map {
        it.getScheme() to it
    }.toMap()

    private val finishRunnable = Runnable {
        finish()
    }

    override fun getLayoutId(): Int = 2131427386

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent?.data
        KLog.instance.info(TAG, "start uri: $uri")
        // Without data the activity only logs and still finishes; a URI with no scheme looks up a
        // null key, misses, and also takes the fallback.
        if (uri != null) {
            // Unknown schemes fall back to the handler registered for the empty scheme
            val handler = handlers[uri?.scheme] ?: handlers[String.empty()]
            handler!!.handleUri(this, uri!!)
        } else {
            KLog.instance.info(TAG, "onCreate uri empty")
        }
        // Finishing is posted rather than called directly, so onCreate returns first and the
        // activity closes on a later main-loop pass, after navigation has started.
        mainHandler.post(finishRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending finish if the activity is destroyed before it runs, so the queued
        // runnable holds no reference past the activity.
        mainHandler.removeCallbacks(finishRunnable)
    }

    companion object {
        private const val TAG = "UriNavigateActivity"
    }
}
