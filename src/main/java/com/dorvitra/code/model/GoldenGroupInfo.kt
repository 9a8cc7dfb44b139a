package com.dorvitra.code.model

import androidx.annotation.Keep

/**
 *黄金团队详细信息
 */
@Keep
data class GoldenGroupInfo(
    val id: String,
    val nick: String,
    val avatar: String,
    val currentMonthEarn: Int,
    val lastMonthEarn: Int
)
