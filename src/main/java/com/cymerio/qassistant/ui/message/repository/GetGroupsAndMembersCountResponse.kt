/*
 * Response record carrying a groups count and a members count.
 */
package com.cymerio.qassistant.ui.message.repository

import androidx.annotation.Keep

@Keep
data class GetGroupsAndMembersCountResponse(
    val groups: Int,
    val members: Int
)
