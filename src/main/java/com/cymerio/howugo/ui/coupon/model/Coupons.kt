/*
 * Turns a CouponActive into the texts the coupon list shows: a tag, a discount title in long and
 * short form, a styled amount and a validity line. Fixed wording comes from string resources
 * through RuntimeInfo's app context. The id "10000" gets the same special handling here as
 * isNewcomerCoupon gives it.
 */
package com.cymerio.howugo.ui.coupon.model

import android.text.SpannableString
import android.text.Spanned

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.goods.R
import com.cymerio.howugo.ui.goods.model.formatPriceCompact
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix
import com.cymerio.howugo.utils.formatFullDate
import com.cymerio.howugo.widget.TopAlignReplaceSpan

fun CouponActive.getCouponTag() = if (couponId == "10000") {
    RuntimeInfo.sAppContext.getString(R.string.newcomers_exclusive)
} else {
    name
}

fun CouponActive.getDiscountTitle(): String {
    return if (couponId == "10000" || fullMoney == 0) {
        RuntimeInfo.sAppContext.getString(R.string.zone_available)
    } else {
        RuntimeInfo.sAppContext.getString(
            R.string.coupon_discount_format,
            fullMoney.formatPriceCompact(),
            money.toIntOrZero().formatPriceCompact()
        )
    }
}

fun CouponActive.getShortDiscountTitle(): String {
    return if (couponId == "10000" || fullMoney == 0) {
        RuntimeInfo.sAppContext.getString(R.string.zone_available)
    } else {
        RuntimeInfo.sAppContext.getString(
            R.string.coupon_discount_format2,
            fullMoney.formatPriceCompact()
        )
    }
}

/**
 * 新人券特殊处理
 */
fun CouponActive.getMoneySpan(): CharSequence {
    // A newcomer coupon with no amount shows "¥?" instead of a zero price.
    val text = if (isNewcomerCoupon && money.toIntOrZero() == 0) {
        "¥?"
    } else {
        money.toIntOrZero().formatPriceWithPrefix()
    }
    val span = SpannableString(text)
    // Only the first character, such as the "¥" of "¥?", gets the TopAlignReplaceSpan, sized at
    // 20dp converted to pixels.
    span.setSpan(TopAlignReplaceSpan(RuntimeInfo.sAppContext.dp2Px(20f)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return span
}

fun CouponActive.getUsageTimeText(): String {
    // A fixed value of 1 gives a date range. A value of -1 counts expireDay in hours, and any
    // other value counts it in days.
    return when (fixed) {
        // Both fields are scaled by 1000 before formatFullDate. Converting to Long first keeps a
        // value such as 1,700,000,000 from overflowing Int during the multiplication.
        1 -> "${(effectiveTime.toLong() * 1000).formatFullDate()}-${(expireDay.toLong() * 1000).formatFullDate()}"
        -1 -> {
            "领取后请在${expireDay}小时内使用"
        }
        else -> "领取后请在${expireDay}天内使用"
    }
}
