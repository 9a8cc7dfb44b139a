/*
 * Bundles a QrcodeReq with an spuid and a shareActionId string.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class GoodsShareReq(
    val code: QrcodeReq,
    val spuid: Int,
    val shareActionId:String
)
