/*
 * Handles a push message's after_open action. For go_custom it parses the custom JSON string into
 * a BodyCustom. It then runs that payload with FLAG_ACTIVITY_NEW_TASK.
 */
package com.cymerio.component.push

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.framework.json.GsonUtils
import com.cymerio.framework.log.KLog

@Keep
data class PushBody(@SerializedName("after_open") val action: String, @SerializedName("custom") val custom: String) {
    fun doAction(context: Context) {
        if (action == "go_custom") {
            // A parse failure is logged and yields null, so a malformed custom string skips
            // navigation instead of throwing.
            val customPush = try {
                GsonUtils.fromJson(custom, BodyCustom::class.java)
            } catch (e: Exception) {
                KLog.error("PushBody", "custom is not BodyCustom json", e)
                null
            }
            customPush?.also {
                it.doAction(context, Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            // Any other action is only logged, together with its custom string.
            KLog.info("PushBody", "action $action $custom")
        }
    }
}
