/*
 * Reply to the phone-bound lookup; isBound treats every bound value except "0", such as "1", as
 * bound.
 */
package com.cymerio.auth.ui.login

import androidx.annotation.Keep

@Keep
data class BindUserInfo(
        val bound: String,
        val avatar: String,
        val name: String
) {
    fun isBound() = "0" != bound
}
