/*
 * Extension helpers that turn any Throwable into user-facing text. A non-empty errorMsg from an
 * AppHttpException wins, otherwise the supplied default is used. The resource overload resolves
 * the default through the app context, and showErrorMsg toasts the result.
 */
package com.cymerio.address.error

import androidx.annotation.StringRes
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.http.AppHttpException

fun Throwable.getErrorMsg(defaultMsg: String): String {
    if (this is AppHttpException) {
        return if (this.errorMsg.isEmpty()) defaultMsg else this.errorMsg
    }
    return defaultMsg
}

fun Throwable.showErrorMsg(@StringRes defaultStringRes: Int) {
    ToastUtil.show(getErrorMsg(defaultStringRes))
}

fun Throwable.getErrorMsg(@StringRes defaultStringRes: Int): String {
    val defaultMsg = RuntimeInfo.sAppContext.getString(defaultStringRes)
    return getErrorMsg(defaultMsg)
}
