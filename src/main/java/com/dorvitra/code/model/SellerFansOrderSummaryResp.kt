/*
 * Carries the seller's order count today and earnings today, this month and last month.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep

@Keep
data class SellerFansOrderSummaryResp(
    val todayOrderCount: Int,
    val todayEarn: Int,
    val currentMonthEarn: Int,
    val lastMonthEarn: Int
)
