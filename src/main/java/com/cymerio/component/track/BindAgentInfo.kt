/*
 * Immutable record of an agent binding, with a hand-written toString.
 */
package com.cymerio.component.track

import androidx.annotation.Keep

@Keep
data class BindAgentInfo(
        val agentId: String,
        val agentName: String,
        val isBind: Boolean,
        val recruiterId: String,
        val wxWcId: String
) {
    /**
     * Wraps each string field in single quotes, unlike the generated data-class format.
     */
    override fun toString(): String {
        return "BindAgentInfo(agentId='$agentId', agentName='$agentName', isBind=$isBind, recruiterId='$recruiterId', wxWcId='$wxWcId')"
    }
}
