/*
 * Code-info reply: getErrorMsg maps invalidType 1 or 2 to a fixed message and others to
 * String.empty.
 */
package com.cymerio.qassistant.invite.poster.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class GetCodeInfoResponse(val valid: String, val invalidType: Int, val name: String, val avatar: String) {
    fun getErrorMsg(): String {
        return when (invalidType) {
            1 -> "邀请码不正确"
            2 -> "邀请码已失效"
            else -> String.empty
        }
    }

    fun isValid(): Boolean {
        // Only exactly "1" counts as valid.
        return "1" == valid
    }
}
