/*
 * Picks the message to show for a failure, preferring the server-sent text of an AppHttpException
 * and otherwise a caller-supplied default.
 */
package com.cymerio.user.error

import androidx.annotation.StringRes
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.http.AppHttpException
import com.cymerio.widget.toast.ToastUtil

fun Throwable.showErrorMsg(@StringRes defaultStringRes: Int) {
    ToastUtil.show(getErrorMsg(defaultStringRes))
}

fun Throwable.getErrorMsg(@StringRes defaultStringRes: Int): String =
    getErrorMsg(RuntimeInfo.sAppContext.getString(defaultStringRes))

fun Throwable.getErrorMsg(defaultMsg: String): String = if (this is AppHttpException) {
    // An empty errorMsg counts as missing and falls back to defaultMsg.
    if (errorMsg.isEmpty()) defaultMsg else errorMsg
} else {
    defaultMsg
}
