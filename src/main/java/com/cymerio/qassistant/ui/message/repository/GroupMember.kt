/*
 * Member record; being a plain class, it compares by identity rather than by fields.
 */
package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep

@Keep
class GroupMember(
    val id: String,
    val nickName: String,
    val avatarUrl: String
)
