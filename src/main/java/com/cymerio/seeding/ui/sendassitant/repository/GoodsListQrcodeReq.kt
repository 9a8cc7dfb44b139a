/*
 * Request body that pairs a QrcodeReq code with a shareActionId string.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class GoodsListQrcodeReq(
    val code: QrcodeReq,
    val shareActionId: String
)
