/*
 * Holds a group's member counts and earnings figures, and builds the two team tab titles from
 * them.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep

@Keep
data class MyGroupStatsResp(
        val normalCount: Int,
        val goldenCount: Int,
        val todayOrderCount: Int,
        val todayEarn: Int,
        val currentMonthEarn: Int,
        val lastMonthEarn: Int,
        val goldenCurrentMonthEarn: Int,
        val goldenLastMonthEarn: Int,
) {
    /**
     * Always returns two entries, the normal-team label first and the golden-team label second,
     * each with its count embedded; for example, normalCount 3 gives "团队小千(3人)".
     */
    fun getTeamTabLabel(): List<String> = arrayListOf<String>().apply {
        add("团队小千(${normalCount}人)")
        add("金牌团队(${goldenCount}个)")
    }
}
