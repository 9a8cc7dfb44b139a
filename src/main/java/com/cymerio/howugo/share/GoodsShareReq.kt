/*
 * Request data holder, kept by @Keep, that pairs a QrcodeReq with an integer spuid.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep

@Keep
data class GoodsShareReq(
    val code:QrcodeReq,
    val spuid:Int
)
