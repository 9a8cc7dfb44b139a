/*
 * Mentor avatar URL and contact text returned by the getMentorContact endpoint.
 */
package com.cymerio.seeding.ui.upgrade.model

import androidx.annotation.Keep

@Keep
data class GetMentorContactResp(
        val avatar: String,
        val contact: String
)
