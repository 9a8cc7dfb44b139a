/*
 * Immutable record of one user's profile fields, with sex held as an Int; ContactRes carries a
 * list of these.
 */
package com.cymerio.qassistant.ui.wxauth.model

import androidx.annotation.Keep

@Keep
data class UserInfo(
        val id: String,
        val nickName: String,
        val headUrl: String,
        val country: String,
        val province: String,
        val city: String,
        val sex: Int,
        val tag: String
)
