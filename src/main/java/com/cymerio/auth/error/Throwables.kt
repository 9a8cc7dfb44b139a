/*
 * Turns a Throwable into a user-facing message and can show it as a toast. Only AppHttpException
 * gets a specific text; any other Throwable yields the default message.
 */
package com.cymerio.auth.error

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.http.AppHttpException
import com.cymerio.widget.toast.ToastUtil

fun Throwable.showErrorMsg(defaultStringRes: Int) =
    ToastUtil.show(getErrorMsg(defaultStringRes))

/**
 * The resource id is resolved to text through RuntimeInfo.sAppContext.
 */
fun Throwable.getErrorMsg(defaultStringRes: Int): String =
    getErrorMsg(RuntimeInfo.sAppContext.getString(defaultStringRes))

fun Throwable.getErrorMsg(defaultMsg: String): String {
    if (this is AppHttpException) {
        // A listed code returns its fixed text. For other codes, errorMsg is used unless it is
        // empty, and then defaultMsg. For example, code 10007, which is not listed, with an empty
        // errorMsg gives defaultMsg.
        return when (code) {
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
        }.let { s ->
            if (s.isEmpty()) errorMsg else s
        }.let { s ->
            if (s.isEmpty()) defaultMsg else s
        }
    }
    return defaultMsg
}
