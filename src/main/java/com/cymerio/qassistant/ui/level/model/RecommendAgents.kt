/*
 * Wraps the AgentInfo list under a single data field.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.Keep

@Keep
data class RecommendAgents(
    val data: List<AgentInfo>
)
