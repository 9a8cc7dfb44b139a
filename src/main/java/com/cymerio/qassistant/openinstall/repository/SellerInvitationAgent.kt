/*
 * One invitation record: agent, wx and recruiter ids, names, and a creation time as text.
 */
package com.cymerio.qassistant.openinstall.repository

import androidx.annotation.Keep

@Keep
data class SellerInvitationAgent(
    val agentId: String,
    val agentName: String,
    val wxWcId: String,
    val wxNickName: String,
    val agentRecruiterId: String,
    val createtime: String
)
