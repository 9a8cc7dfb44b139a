/*
 * Receives Huawei push callbacks through the HuaWeiReceiver base and only logs them. Events, push
 * state and tokens are not acted on, and onPushMsg reports every message as handled by returning
 * true.
 */
package com.cymerio.push

import android.content.Context
import android.os.Bundle
import com.cymerio.framework.log.KLog
import com.huawei.hms.support.api.push.PushReceiver
import org.android.agoo.huawei.HuaWeiReceiver

class HuaWeiAppReceiver : HuaWeiReceiver() {
    override fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?) {
        KLog.info(TAG, "onEvent")
    }

    override fun onPushMsg(context: Context, msg: ByteArray, bundle: Bundle): Boolean {
        KLog.info(TAG, "onPushMsg $msg")
        return true
    }

    override fun onPushState(context: Context?, pushState: Boolean) {
        KLog.info(TAG, "onPushState $pushState")
    }

    override fun onToken(context: Context, token: String, extras: Bundle?) {
        KLog.info(TAG, "onToken $token")
    }


    companion object {
        const val TAG = "HuaWeiAppReceiver"
    }
}
