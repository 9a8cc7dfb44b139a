/*
 * SMS fetch result; leftSeconds defaults to 60, and isAvailable holds while it is zero or more.
 */
package com.cymerio.auth.ui.login

data class FetchSmsResult(
        val leftSeconds: Long = 60,
        val tip: String
) {
    val isAvailable: Boolean get() = leftSeconds >= 0
}
