/*
 * Holds a shared item's spuid, name and icon, kept from shrinking.
 */
package com.cymerio.qassistant.ui.message.model

import androidx.annotation.Keep

@Keep
data class ShareMsgContent(
        val spuid: Int,
        val name:String,
        val icon:String
)
