/*
 * Request payload that pairs a scene string with a page string.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class QrcodeReq(
    val scene: String,
    val page: String
)
