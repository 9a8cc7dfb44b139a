/*
 * Invite share response holding a QR code URL, the sharing user and a settable share id.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class InviteShareResp(
        val qrcodeurl: String,
        val uinfo: ShareUser,
        var shareId: String = String.empty()
)
