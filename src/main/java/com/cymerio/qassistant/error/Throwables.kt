/*
 * Extension helpers that choose an error message the user may see. Only an AppHttpException with a
 * non-empty errorMsg supplies its own text; every other case uses the caller's default, which can
 * be a string or a string resource. The show variants display the chosen text as a toast.
 */
package com.cymerio.qassistant.error

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.http.AppHttpException
import com.cymerio.widget.toast.ToastUtil

/**
 * 错误信息相关工具方法
 */

/**
 * 获取上层明确可以显示给用户的错误信息
 */
fun Throwable.getErrorMsg(defaultMsg: String): String {

    return when (this) {

        is AppHttpException -> {
            if (this.errorMsg.isEmpty()) {
                defaultMsg
            } else
                errorMsg
        }
        else -> defaultMsg
    }
}


/**
 * 获取上层明确可以显示给用户的错误信息并显示
 */
fun Throwable.showErrorMsg(defaultStringRes: Int) {

    // Resolves to the Int overload, which reads the resource through the app context before
    // choosing a message.
    ToastUtil.showToast(this.getErrorMsg(defaultStringRes))
}

/**
 * 获取上层明确可以显示给用户的错误信息
 * @param defaultStringRes 默认错误信息资源id
 */
fun Throwable.getErrorMsg(defaultStringRes: Int): String {
    return getErrorMsg(
        RuntimeInfo.sAppContext.getString(defaultStringRes)
    )
}

/**
 * JvmName keeps this function apart on the JVM from the extension above, which compiles to a
 * static method with the same parameters.
 */
@JvmName("showErrorMsgOf")
fun showErrorMsg(error: Throwable, defaultStringRes: Int) = error.showErrorMsg(defaultStringRes)
