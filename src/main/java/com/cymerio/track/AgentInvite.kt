/*
 * Holds the invite fields Gson parses from install or wake-up JSON; any absent field is null.
 */
package com.cymerio.track

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AgentInvite(
    @SerializedName("agent_id") val agentId: String?,
    @SerializedName("wx_wc_id") val wxWcId: String?,
    @SerializedName("recruiter_id") val recruiterId: String?)
