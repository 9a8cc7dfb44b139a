/*
 * Extension helpers that choose a user-facing error message for a throwable. A non-empty errorMsg
 * from an AppHttpException is used first; otherwise the given default text or string resource is
 * used, and one helper shows the result as a toast.
 */
package com.cymerio.howugo.error

import androidx.annotation.StringRes
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.http.AppHttpException

/**
 * 获取通用业务异常的错误信息
 */
fun Throwable.getErrorMsg(defaultMsg: String): String {
    if (this is AppHttpException) {
        // An empty errorMsg is treated like no message, so the default is returned.
        return errorMsg.takeIf { it.isNotEmpty() } ?: return defaultMsg
    }
    return defaultMsg
}



/**
 * 获取通用业务异常的错误信息，如果没有，则弹出默认的错误提示
 */
fun Throwable.showErrorMsg(@StringRes defaultStringRes: Int) =
    ToastUtil.show(getErrorMsg(defaultStringRes))

/**
 * 从资源文件中获取错误提示
 */
fun Throwable.getErrorMsg(@StringRes defaultStringRes: Int): String {
    // RuntimeInfo.sAppContext must be set before this is called, because the resource string is
    // resolved through it.
    return getErrorMsg(RuntimeInfo.sAppContext.getString(defaultStringRes))
}
