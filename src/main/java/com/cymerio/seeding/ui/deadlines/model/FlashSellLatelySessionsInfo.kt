/*
 * Holds one flash-sale session entry: a type, an id and two Long time values.
 */
package com.cymerio.seeding.ui.deadlines.model

import androidx.annotation.Keep

@Keep
data class FlashSellLatelySessionsInfo(
    val type: Int,
    val timeUnix: Long,
    val id: Int,
    val ttlUnix: Long
)
