/*
 * Carries an error code and message from an HTTP result, and turns known codes into localized
 * text.
 */
package com.cymerio.http

import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo

@Keep
data class AppHttpException(val code: Int, val msg: String?): RuntimeException("code:$code msg:$msg"){

    constructor (result: ResultState):this(result.errcode,result.errmsg)

    companion object {
        @JvmField
        val errorMap = mapOf(
            -400 to R.string.network_not_connected,
            -401 to R.string.account_no_login
        )
    }

    /**
     * Codes listed in errorMap resolve to their string resource. Any other code falls back to msg,
     * or to an empty string when msg is null.
     */
    val errorMsg: String
        get() = if (errorMap[code] != null) {
            RuntimeInfo.sAppContext.getString(errorMap[code] ?: 0)
        } else {
            msg ?: ""
        }
}
