/*
 * Holds a result code and message; only code 0 counts as success.
 */
package com.cymerio.http

import androidx.annotation.Keep

@Keep
data class CommonResult(val code: Int, val msg: String?) {
    fun isSuccess(): Boolean {
        return code == 0
    }
}
