/*
 * Invite-code verification reply; success and the error message are read from separate fields.
 */
package com.cymerio.qassistant.invite.poster.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class InviteCodeResp(val result: Int, val invalidType: Int,val agentId: Int){
    fun getErrorMsg(): String {
        return when (invalidType) {
            1 -> "邀请码不正确"
            2 -> "邀请码已失效"
            3 -> "当前用户已经是小千身份"
            else -> String.empty
        }
    }

    fun isSuccess(): Boolean {
        // Only result 1 counts as success; invalidType is not consulted.
        return result == 1
    }
}
