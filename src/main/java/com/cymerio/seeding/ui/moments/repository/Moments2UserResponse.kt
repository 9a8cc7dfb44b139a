/*
 * Recipient details for a moment: the target user, a label and a user title.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

@Keep
data class Moments2UserResponse(val touser: String, val tolabel: String, val tousertitle: String)
