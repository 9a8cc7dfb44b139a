/*
 * Fan profile record whose fansLevelResId maps stage 30, 50 and 60 to separate drawables, and any
 * other stage falls back to the stage-30 drawable.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep
import com.dorvitra.code.R

/**
 *粉丝详细信息
 */
@Keep
data class FansDetail(
    val fansId: String,
    val nick: String,
    val avatar: String,
    val stage: Int,
    val todayOrderCount: Int,
    val todayEarn: Int
) {
    fun fansLevelResId(): Int {
        return when (stage) {
            30 -> R.drawable.sf_syxq
            50 -> R.drawable.sf_zsxq
            60 -> R.drawable.sf_jpxq
            else -> R.drawable.sf_syxq
        }
    }
}
