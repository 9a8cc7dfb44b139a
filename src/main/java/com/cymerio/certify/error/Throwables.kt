/*
 * Turns a failure into text for the user. For an AppHttpException, known codes map to fixed
 * Chinese messages. Other codes fall back to the exception's errorMsg and then to the caller's
 * default. Any other Throwable gets the default. The Int overloads read the default from a string
 * resource on the app context, and showErrorMsg shows the result as a toast.
 */
package com.cymerio.certify.error

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.http.AppHttpException
import com.cymerio.widget.toast.ToastUtil

fun Throwable.getErrorMsg(defaultMsg: String): String {
    if (this is AppHttpException) {
        var msg = when (code) {
            10001 -> {
                "手机号码不合法"
            }
            10002 -> {
                "操作太频繁，请稍候再试"
            }
            10003 -> {
                "验证码错误"
            }
            10004 -> {
                "验证码过期"
            }
            10005 -> {
                "验证码发送错误"
            }
            10009 -> {
                "微信授权失败"
            }
            10010 -> {
                "账号被封禁"
            }
            10011 -> {
                "授权登录过期,请重新授权登录"
            }
            10012 -> {
                "手机号码已被其他账号绑定"
            }
            10013 -> {
                "微信用户信息获取失败,请重新授权"
            }
            else -> {
                // An empty string marks an unmapped code, so the checks below can fall back.
                String.empty()
            }
        }
        if (msg.isEmpty()) {
            msg = errorMsg
        }
        // For example, code 99999 with an empty errorMsg returns defaultMsg.
        return msg.ifEmpty { defaultMsg }
    }
    return defaultMsg
}

fun Throwable.showErrorMsg(resId: Int) {
    val msg = getErrorMsg(resId)
    ToastUtil.show(msg)
}

fun Throwable.getErrorMsg(defaultStringRes: Int): String {
    val defaultMsg = RuntimeInfo.sAppContext.getString(defaultStringRes)
    return getErrorMsg(defaultMsg)
}
