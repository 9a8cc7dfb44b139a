/*
 * Pairs an id with a QR code URL; WXLoginApi.login emits this type.
 */
package com.cymerio.qassistant.ui.wxauth.model

import androidx.annotation.Keep

@Keep
data class IdLoginRes(
        val id: String,
        val qrCodeUrl: String
)
