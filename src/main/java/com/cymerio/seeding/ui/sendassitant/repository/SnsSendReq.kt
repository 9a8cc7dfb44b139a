/*
 * Send request carrying content and paths; groupUser and blackList default to empty strings.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class SnsSendReq(
    val id: String,
    val content: String,
    val paths: String,
    val groupUser: String = String.empty(),
    val blackList: String = String.empty()
)
