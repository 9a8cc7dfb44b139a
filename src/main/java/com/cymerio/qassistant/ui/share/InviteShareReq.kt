/*
 * Request body for reqInviteInfo, wrapping the QR code parameters.
 */
package com.cymerio.qassistant.ui.share

import androidx.annotation.Keep

@Keep
data class InviteShareReq(
    val code: QrcodeReq
)
