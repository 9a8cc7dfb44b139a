/*
 * Wraps a list of UserInfo records; @Keep stops shrinking from removing or renaming it.
 */
package com.cymerio.qassistant.ui.wxauth.model

import androidx.annotation.Keep

@Keep
data class ContactRes(
        val userList: List<UserInfo>
)
