/*
 * Request pairing rec_id with touser, tolabel and tousertitle values.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class UpdateMomentsUserReq(
    val rec_id: String,
    val touser: String,
    val tolabel: String,
    val tousertitle: String
)
