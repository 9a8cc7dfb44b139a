/*
 * Carries a user's id, nickname and avatar URL, and shortens the nickname for display.
 */
package com.cymerio.qassistant.invite.luckypocket.model

import androidx.annotation.Keep

/** 用户信息 */
@Keep
data class UserInfo(
        val id: String,
        val nickName: String,
        val avatarUrl: String
) {
    fun getSplitName(): String {
        // Keeps the first four characters, so "abcdef" becomes "abcd".
        return if (nickName.length > 4) nickName.substring(0, 4) else nickName
    }
}
