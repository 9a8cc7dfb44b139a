/*
 * Result holding a status code, where only 0 means success, and an optional message.
 */
package com.cymerio.auth.ui.login

data class BindWxResult(
        val code: Int,
        val msg: String?
) {
    val isSuccess: Boolean get() = code == 0
}
