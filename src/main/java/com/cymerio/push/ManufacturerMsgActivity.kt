/*
 * Screen opened when a vendor-channel notification is tapped. The Umeng base hands the message
 * intent to onMessage, which parses its "body" extra as a Payload and runs its action, or opens
 * the main route when nothing parses. The activity finishes after handling, and a task posted in
 * onCreate closes it after a minute if it is still open.
 */
package com.cymerio.push

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.AppActionBar
import com.cymerio.component.push.Payload
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog
import com.umeng.message.UmengNotifyClickActivity

class ManufacturerMsgActivity : UmengNotifyClickActivity() {
    /**
     * Kept as a field so onDestroy removes the same Runnable instance that onCreate posted.
     */
    private val finishTask: Runnable = object : Runnable {
        override fun run() {
            this@ManufacturerMsgActivity.finish()
        }
    }
    var mHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manufacturer_push)
        findViewById<AppActionBar>(R.id.action_bar).setOnBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val handler = Handler()
        // 60 * 1000 ms is one minute; the handler runs on the looper of the thread that called
        // onCreate.
        handler.postDelayed(finishTask, 60 * 1000)
        this.mHandler = handler
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler?.removeCallbacks(finishTask)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val body: String? = intent.getStringExtra("body")
        KLog.info(TAG, "onMessage $body")
        // A missing body or bad JSON yields null here, so the code falls back to the main route
        // instead of throwing.
        val payload: Payload? = try {
            body?.let { GsonUtils.fromJson(it, Payload::class.java) }
        } catch (e: Exception) {
            KLog.error(TAG, "$body json 错误", e)
            null
        }
        try {
            if (payload != null) {
                payload.body.doAction(this)
            } else {
                // 没有可解析的消息体时只打开主页
                ARouter.getInstance().build("/app/main").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .navigation()
            }
        } catch (e: Exception) {
            KLog.error(TAG, "onMessage", e)
        } finally {
            // Finishes whether the action succeeded or threw.
            finish()
        }
    }


    companion object {
        const val TAG = "ManufacturerMsgActivity"
    }
}
