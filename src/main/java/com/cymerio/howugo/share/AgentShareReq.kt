/*
 * Request payload pairing a QrcodeReq with agent and share-action ids.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep

@Keep
data class AgentShareReq(
    val code: QrcodeReq,
    val agentId: String,
    val shareActionId: String
)
