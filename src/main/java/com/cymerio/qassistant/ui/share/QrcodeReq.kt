/*
 * QR code parameters, a scene string and a page string, nested inside InviteShareReq.
 */
package com.cymerio.qassistant.ui.share

import androidx.annotation.Keep

@Keep
data class QrcodeReq(
    val scene: String,
    val page: String
)
