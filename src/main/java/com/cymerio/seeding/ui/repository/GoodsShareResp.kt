/*
 * Holds a qrcodeurl plus a mutable shareId that defaults to empty.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class GoodsShareResp(
    val qrcodeurl: String,
    var shareId: String = String.empty()
)
