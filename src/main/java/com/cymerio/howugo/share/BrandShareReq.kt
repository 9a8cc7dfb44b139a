/*
 * Request body pairing a QR code request with mallid and share action id.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep

@Keep
/**
 * mallid 店铺id
 */
data class BrandShareReq(val code: QrcodeReq, val mallid: Int, val shareActionId: String)
