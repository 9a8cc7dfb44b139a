/*
 * Holds the QR code URL returned for a goods-list request.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class GoodsListQrcodeResp(val qrcodeurl: String)
