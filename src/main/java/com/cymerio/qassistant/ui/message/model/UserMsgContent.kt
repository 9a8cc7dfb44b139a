/*
 * Immutable record of a user's spuid, name and icon, kept from code shrinking.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

@Keep
data class UserMsgContent(
    val spuid: Int,
    val name: String,
    val icon: String
)
