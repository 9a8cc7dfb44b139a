/*
 * Pairs a QrcodeReq with a share action id for a goods-list QR code.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class GoodsListQrcodeReq(val code: QrcodeReq,val shareActionId:String)
