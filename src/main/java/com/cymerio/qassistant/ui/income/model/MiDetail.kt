/*
 * Turns one income entry's raw codes into display text for IncomeRecord. The amount becomes a
 * plus-prefixed, colored span, the reason code becomes a label after the formatted time, and the
 * order state code becomes a status word. @Keep stops code shrinking from removing or renaming the
 * class and its members.
 */
package com.cymerio.qassistant.ui.income.model

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.annotation.Keep

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toLongOrZero
import com.cymerio.framework.time.formatDateTimeShort
import com.cymerio.qassistant.R
import com.cymerio.qassistant.utils.formatPrice

@Keep
data class MiDetail(
        val reason: Int,
        val buyer: Long,
        val avatar: String,
        val nick: String,
        val time: String,
        val mitype: Int,
        val mi: Int,
        val orderid: String,
        val orderstate: Int
) {

    private fun getReasonType(): String {
        // Codes 1 and 7 give the same label and code 2 gives another. Any other code gives an
        // empty string, which tells getIncomeDetails to leave the label out.
        return when (reason) {
            1 -> {
                "邀请人收益"
            }
            2 -> {
                "分享收益"
            }
            7 -> {
                "邀请人收益"
            }
            else -> {
                String.empty()
            }
        }
    }

    fun getIncome(): CharSequence {
        val str = when {
            mitype == 1 || mitype == 4 -> {
                SpannableString("+${formatPrice(mi)}")
            }
            else -> {
                SpannableString("+${formatPrice(mi)}")
            }
        }

        // 类型1、2的末位字符单独着色
        when (mitype) {
            1 -> {
                // One span covers all but the last character and another covers the last character
                // alone. For text of length 5, indices 0 to 3 get the dark color and index 4 gets
                // the error color.
                str.setSpan(ForegroundColorSpan(getSupportColor(RuntimeInfo.appContext, R.color.text_dark)), 0, str.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                str.setSpan(ForegroundColorSpan(getSupportColor(RuntimeInfo.appContext, R.color.error)), str.length - 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            2 -> {
                str.setSpan(ForegroundColorSpan(getSupportColor(RuntimeInfo.appContext, R.color.text_dark)), 0, str.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                str.setSpan(ForegroundColorSpan(getSupportColor(RuntimeInfo.appContext, R.color.error)), str.length - 1, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> {
                // Types other than 1 and 2 color the whole text in one color.
                str.setSpan(ForegroundColorSpan(getSupportColor(RuntimeInfo.appContext, R.color.income_default)), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return str
    }

    fun getIncomeReason(): CharSequence = "$nick 在千选购买商品"

    fun getIncomeDetails(): CharSequence {
        val reason = getReasonType()
        return if (reason.isEmpty()) {
            // time is read as seconds and scaled to milliseconds, so "120" becomes 120000 before
            // formatting.
            formatDateTimeShort(time.toLongOrZero().times(1000))
        } else {
            "${formatDateTimeShort(time.toLongOrZero().times(1000))} | $reason"
        }
    }

    fun getOrderState(): String {
        // Codes 1 to 3 map to status words, and any other code yields an empty string.
        return when {
            orderstate == 1 -> {
                "待付款"
            }
            orderstate == 2 -> {
                "待发货"
            }
            orderstate == 3 -> {
                "待收货"
            }
            else -> {
                ""
            }
        }
    }
}
