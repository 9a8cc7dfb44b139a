/*
 * Seller-side order record whose display methods turn raw fields into text for an income list: a
 * state label, a short creation time, a purchase line and a two-colored income amount. The colors
 * are read through RuntimeInfo's application context, so that context must exist before getIncome
 * runs.
 */
package com.cymerio.qassistant.ui.income.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.annotation.Keep

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.framework.time.formatDateTimeShort
import com.cymerio.qassistant.R
import com.cymerio.qassistant.utils.formatPrice

@Keep
data class SellerOrder(
        val orderid: String,
        val buyerid: Long,
        val sellerid: Long,
        val sellerrole: Int,
        val orderstate: Int,
        val snapshot: String,
        val tradeid: String,
        val skunum: Int,
        val mi: Int,
        val refundfee: Int,
        val nick: String,
        val avatar: String,
        val createtime: String,
        val updatetime: String
) {

    /**
     * 订单状态：1待付款 2待发货 3待收货
     */
    fun getOrderState(): String = when (orderstate) {
        // Any other orderstate value, including 0, gives an empty string.
        1 -> "待付款"
        2 -> "待发货"
        3 -> "待收货"
        else -> ""
    }

    /**
     * createtime is taken as seconds and scaled to milliseconds before formatting; for example
     * "60" becomes 60000.
     */
    fun getIncomeDetails(): CharSequence = "${formatDateTimeShort(createtime.toLongOrZero() * 1000L)}"

    /**
     * Built from the buyer's nick and skunum.
     */
    fun getIncomeReason(): CharSequence = "$nick 在千选购买${skunum}件商品"

    /**
     * 最后一个字符使用单独的颜色
     */
    fun getIncome(): CharSequence {
        // The leading "+" means the text is never empty, so length - 1 is never negative; with
        // "+5", "+" gets light_blue_dark and "5" gets color_333.
        val span = SpannableString("+${mi.formatPrice()}")
        span.setSpan(ForegroundColorSpan(RuntimeInfo.getAppContext().getSupportColor(R.color.light_blue_dark)), 0, span.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(RuntimeInfo.getAppContext().getSupportColor(R.color.color_333)), span.length - 1, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }
}
