/*
 * Holds one flash-sale goods item and turns its integer price fields into display text through
 * formatPrice. The sold-out check reads both stock and status.
 */
package com.cymerio.seeding.ui.deadlines.model

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import androidx.annotation.Keep
import com.cymerio.framework.utils.formatPrice

@Keep
data class FlashSaleInfo(
    val spuid: Int,
    val name: String,
    val turnurl: String,
    val showPrice: Int,
    val sales: Int,
    val stock: Int,
    val activePrice: Int,
    val saleRate: Long,
    val status: Int,
    val isCollect: Int,
    val lowAward: Int,
    val platformLowAward: Int
) {
    fun getGoodsAward(): String {
        return "赚${lowAward.formatPrice()}"
    }

    /**
     * hasStart only picks which prefix goes in front of the same formatted showPrice. The default
     * gives the not-yet-started wording.
     */
    fun getGoodsOldPrice(hasStart: Boolean = false): String {
        return if (hasStart) "现售价${showPrice.formatPrice()}" else {
            "即将恢复${showPrice.formatPrice()}"
        }
    }

    /**
     * Counts as sold out when stock is zero or negative, or when status equals 2, even if stock
     * remains.
     */
    fun isSellout(): Boolean {
        return stock <= 0 || status == 2
    }

    /**
     * 第1位小字体
     */
    fun getActivePriceSpan(): CharSequence {
        val priceStr = activePrice.formatPrice()
        val span = SpannableString(priceStr)
        // Only the first character (range 0 until 1) gets an 11 dp absolute size (dip = true) and
        // normal style. The rest keeps the view's own styling.
        span.setSpan(AbsoluteSizeSpan(11, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.NORMAL), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
