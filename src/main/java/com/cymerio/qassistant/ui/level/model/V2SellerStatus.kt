/*
 * Holds the seller status of the current user, with flags kept as "1"/"0" strings that the helper
 * methods turn into booleans. The stage number picks the level badge and feeds the stage checks,
 * which overlap: stage 30 is both a try-out seller and below 50.
 */
package com.cymerio.qassistant.ui.level.model

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.cymerio.qassistant.R

@Keep
data class V2SellerStatus(
    val isAgentOwner: String, // 是否是代理主 1是 0否
    val isSeller: String, // 是否是卖家 1是 0否
    val bindTime: Long,
    val stage: Int,
    val isFrozen: String,
    val frozenUntil: String,
    val managedAgentName: String,
    val bindAgentName: String,
    val consultWx: String,
    val bindAgentId: String) {

    val levelResId: Int
        @DrawableRes
        get() {
            // Stage 30 and any stage not listed, such as 40, both map to v2_sup_lv4.
            return when(stage) {
                20 -> R.drawable.v2_sup_lv3
                30 -> R.drawable.v2_sup_lv4
                50 -> R.drawable.v2_sup_lv1
                60 -> R.drawable.v2_sup_lv0
                else -> R.drawable.v2_sup_lv4
            }
        }

    fun isOfficiallyBelowSeller() = stage < 50 // 是正式代理主未达标
    fun isQualifySeller() = stage >= 50 // 是正式代理主达标
    fun isTryOutSeller() = stage == 30 // 试用版代理主
    fun isTryOutFollowing() = stage == 20 // 试用版跟进者
    /**
     * Compares strings lexicographically, so "7" and "12" both count as added, while "0" does not.
     */
    fun isAddAgent() = bindAgentId > "0"   // 是否已经添加代理主 代理主id > 0的时候表示添加了代表主 = 0 表示没有添加过
    fun isFrozenFlag() = isFrozen == "1"
    fun isSellerFlag() = isSeller == "1"
    fun isXiaoqianFrozen() = isSeller == "0" && isFrozen == "1"  // 是小乾身份且被冻结的
    fun isBecomeXiaoqian() = isFrozen == "0" && isSeller == "0" // 是小乾身份但没有冻结过
    fun isAgentMaster() = isAgentOwner == "1" // 是代理长
}
