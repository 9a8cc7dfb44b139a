/*
 * Response of reqInviteInfo: a QR code URL and a ShareUser.
 */
package com.cymerio.qassistant.ui.share

import androidx.annotation.Keep

@Keep
data class InviteShareResp(
    val qrcodeurl: String,
    val uinfo: ShareUser
)
