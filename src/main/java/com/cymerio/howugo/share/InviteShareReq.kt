/*
 * Request body pairing a QR code request with a share action id.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep

@Keep
data class InviteShareReq(
        val code: QrcodeReq,
        val shareActionId: String
)
