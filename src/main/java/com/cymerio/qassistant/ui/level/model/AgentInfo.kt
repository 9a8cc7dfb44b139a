/*
 * Holds one agent's id, name, icon and seller count.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.Keep

@Keep
data class AgentInfo(
    val id: Long,
    val name: String,
    val icon: String,
    val sellers: Int
)
