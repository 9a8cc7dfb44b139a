/*
 * Upgrade progress response plus two display values that are recomputed on every read. The first
 * styles the buyer count against a fixed target of 5. The second lists up to five buyer avatar
 * URLs in reversed order.
 */
package com.cymerio.seeding.ui.upgrade.model

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.seeding.R

@Keep
data class UpgradeProgressResp(
        val buyers: Int,
        val formalInvited: Int,
        val formalGroupSeller: Int,
        val commission: Int,
        val stage: Int,
        val buyerInfo: List<UserInfo>
) {
        val upgradeProgress: CharSequence
                get() = SpannableString("${buyers}/5").apply {
                        // Spans cover only the digits of buyers: buyers = 3 gives "3/5" with range
                        // 0 to 1 in red, 19dp and bold, leaving "/5" plain. A count of 12 gives
                        // "12/5" with range 0 to 2.
                        setSpan(ForegroundColorSpan(RuntimeInfo.appContext.getSupportColor(R.color.c_FF1F35)),
                                0, buyers.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(AbsoluteSizeSpan(19, true), 0, buyers.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        setSpan(StyleSpan(Typeface.BOLD), 0, buyers.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

        val buyerAvatarUrls: List<String>
                get() = arrayListOf<String>().apply {
                        // take(5) keeps the first five entries and asReversed flips them, so
                        // buyers A to F yield avatars E, D, C, B, A. An empty buyerInfo yields an
                        // empty list.
                        if (buyerInfo.isNotEmpty()) addAll(buyerInfo.take(5).map { it.avatarUrl }.asReversed())
                }
}
