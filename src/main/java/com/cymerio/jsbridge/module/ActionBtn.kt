/*
 * Describes the right action-bar button: it turns the icon name into a drawable id and builds the
 * JavaScript URL to run when the button is tapped.
 */
package com.cymerio.jsbridge.module

import android.content.Context
import androidx.annotation.Keep
import com.cymerio.framework.context.getDrawableId

@Keep
data class ActionBtn(
    val resIcon: String?,
    val func: String? = "onClickRightBar"
) {
    fun getDrawableId(context: Context): Int {
        // A null or empty resIcon gives 0; otherwise resIcon "share" passes "ic_web_nav_share" to
        // getDrawableId.
        return if (resIcon.isNullOrEmpty()) {
            0
        } else {
            context.getDrawableId("ic_web_nav_$resIcon")
        }
    }

    /**
     * A null or empty func falls back to window.onClickRightBar(); func "back" gives
     * "javascript:window.back()".
     */
    val jsFunction
        get() = if (func.isNullOrEmpty()) {
            "javascript:window.onClickRightBar()"
        } else {
            "javascript:window.$func()"
        }
}
