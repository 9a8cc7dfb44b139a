/*
 * Response holding a QR code URL, sharer info and share action id.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep

@Keep
data class SelfShareResp(val qrcodeurl: String, val uinfo: ShareUser, var shareActionId: String)
