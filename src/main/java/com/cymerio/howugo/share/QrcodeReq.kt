/*
 * QR code request carrying a scene string and a page string.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep

@Keep
data class QrcodeReq(
        val scene: String,
        val page: String
)
