/*
 * Turns a Throwable into user-facing text: for an AppHttpException, known server error codes map
 * to fixed messages, then the exception's own errorMsg is tried, then the caller's default. The
 * Int overloads load the default from a string resource through the app context, and showErrorMsg
 * shows the result as a toast.
 */
package com.cymerio.seeding.error

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.http.AppHttpException
import com.cymerio.widget.toast.ToastUtil

/**
 * 通过异常获取错误消息,服务端定义的错误码
 */
fun Throwable.getErrorMsg(defaultMsg: String): String {
    return if (this is AppHttpException) {
        var resultMsg: String
        when (this.code) {
            10001 -> resultMsg = "手机号码不合法"
            10002 -> resultMsg = "操作太频繁，请稍候再试"
            10003 -> resultMsg = "验证码错误"
            10004 -> resultMsg = "验证码过期"
            10005 -> resultMsg = "验证码发送错误"
            10009 -> resultMsg = "微信授权失败"
            10010 -> resultMsg = "账号被封禁"
            10011 -> resultMsg = "授权登录过期,请重新授权登录"
            10012 -> resultMsg = "手机号码已被其他账号绑定"
            10013 -> resultMsg = "微信用户信息获取失败,请重新授权"
            else -> resultMsg = String.empty()
        }
        // Codes outside the table fall back to errorMsg; for example, code 99999 with an empty
        // errorMsg ends at defaultMsg on the next line.
        if (resultMsg.isEmpty()) {
            resultMsg = this.errorMsg
        }
        resultMsg.ifEmpty { defaultMsg }
    } else {
        // Any other exception type, such as an IOException, gets only defaultMsg.
        defaultMsg
    }
}

/**
 * 显示异常的错误消息，服务端定义的错误码
 */
fun Throwable.showErrorMsg(defaultStringRes: Int) {
    val msg = this.getErrorMsg(defaultStringRes)
    ToastUtil.show(msg)
}

/**
 * 通过异常获取错误消息,服务端定义的错误码
 */
fun Throwable.getErrorMsg(defaultStringRes: Int): String {
    val defaultMsg = RuntimeInfo.sAppContext.getString(defaultStringRes)
    return getErrorMsg(defaultMsg)
}
