/*
 * Result of a send.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class SnsSendResponse(
    val id: String,
    val userName: String,
    val createTime: String,
    val objectDesc: String
) {
    /**
     * Success only requires a non-empty id; other fields go unchecked.
     */
    fun isSuccess() = id.isNotEmpty()
}
