/*
 * Describes one goods item. goodsImgUrl is the first comma-separated part of turnurl, or "" when
 * turnurl is empty.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep

@Keep
data class GoodsInfo(
    val spuid: Int,
    val name: String,
    val turnurl: String,
    val detailurl: String,
    val couponAllow: String,
    val status: Int
) {
    val goodsImgUrl: String
        get() = if (turnurl.isEmpty()) "" else turnurl.split(",")[0]
}
