/*
 * Custom push payload whose type selects the navigation. Type 0 counts as a link: it opens
 * /app/main with data as key_url and key_tab 1. Any other type opens /app/main with no extras.
 * doAfterPushReceived hands link payloads to the IPushService provider.
 */
package com.cymerio.component.push

import android.content.Context
import androidx.annotation.Keep
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.annotations.SerializedName

@Keep
data class BodyCustom(@SerializedName("type") val type: Int, @SerializedName("data") val data: String) {
    fun isLink(): Boolean = type == 0

    /**
     * 执行动作
     */
    fun doAction(context: Context, flag: Int? = null) {
        if (isLink()) {
            // When a flag is given, it is added to the route; PushBody passes
            // FLAG_ACTIVITY_NEW_TASK here. Without a flag the same route and extras are used.
            flag?.also {
                ARouter.getInstance().build("/app/main")
                        .withFlags(it)
                        .withString("key_url", data)
                        .withInt("key_tab", 1)
                        .navigation(context)
            } ?: let {
                ARouter.getInstance().build("/app/main")
                        .withString("key_url", data)
                        .withInt("key_tab", 1)
                        .navigation(context)
            }
        } else {
            ARouter.getInstance().build("/app/main").navigation()
        }
    }

    /**
     * 推送到达后额外执行的操作
     */
    fun doAfterPushReceived(shouldToast: Boolean) {
        // Only link payloads reach onCustomReceived; any other type does nothing here.
        if (isLink()) {
            ARouter.getInstance()
                .navigation(IPushService::class.java)
                .onCustomReceived(this)
        }
    }
}
