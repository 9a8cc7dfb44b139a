/*
 * Pairs a scene string with a page string; GoodsShareReq nests it.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class QrcodeReq(
    val scene: String,
    val page: String
)
