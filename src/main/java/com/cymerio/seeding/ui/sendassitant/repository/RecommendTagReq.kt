package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

/**
 *  spuids           商品 ID 数组
 *  sendtime         发送时间
 */
@Keep
data class RecommendTagReq(
    val id: String,
    val spuids: List<Int>,
    val sendtime: String
)
