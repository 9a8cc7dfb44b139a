/*
 * Turns a throwable into error text for the user and can show it as a toast. The resource-id
 * overloads look up the default string through the app context and then call the String version.
 * Only an AppHttpException can replace the default: a fixed message for a known code comes first,
 * then its own non-empty errorMsg.
 */
package com.dorvitra.code.error

import androidx.annotation.StringRes
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.http.AppHttpException
import com.cymerio.widget.toast.ToastUtil

/**
 * Throwable扩展
 */
fun Throwable.getErrorMsg(defaultMsg: String): String {
    return if (this is AppHttpException) {
        val msg = when (code) {
            10001 -> "手机号码不合法"
            10002 -> "操作太频繁，请稍候再试"
            10003 -> "验证码错误"
            10004 -> "验证码过期"
            10005 -> "验证码发送错误"
            10009 -> "微信授权失败"
            10010 -> "账号被封禁"
            10011 -> "授权登录过期,请重新授权登录"
            10012 -> "手机号码已被其他账号绑定"
            10013 -> "微信用户信息获取失败,请重新授权"
            else -> String.empty()
        }
        when {
            // For example, code 10003 returns its mapped text even when errorMsg is set, and an
            // unmapped code with an empty errorMsg returns defaultMsg.
            msg.isNotEmpty() -> msg
            errorMsg.isNotEmpty() -> errorMsg
            else -> defaultMsg
        }
    } else {
        defaultMsg
    }
}

@JvmName("showErrorMsgOf")
fun showErrorMsg(throwable: Throwable, @StringRes defaultStringRes: Int) = throwable.showErrorMsg(defaultStringRes)

fun Throwable.showErrorMsg(@StringRes defaultStringRes: Int) {
    ToastUtil.show(getErrorMsg(defaultStringRes))
}

fun Throwable.getErrorMsg(@StringRes defaultStringRes: Int): String {
    val context = RuntimeInfo.sAppContext
    val str = context.getString(defaultStringRes)
    return getErrorMsg(str)
}
