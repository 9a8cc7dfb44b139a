/*
 * Holds one goods entry of a headline message; @Keep stops code shrinking from renaming or
 * removing its fields.
 */
package com.cymerio.qassistant.news.model

import androidx.annotation.Keep

@Keep
data class HeadlineGoods(
    val spuId: Int,
    val skuId: Int,
    val name: String,
    val image: String,
    val spec: String,
    val orders: Int
)
