/*
 * Holds a seller's profile figures read from JSON and turns them into display values. The stage
 * code picks the badge drawable, title and tip text, and 20, 30 and 50 are the only stages with
 * their own title. Income and cash amounts are stored as Ints and passed through formatPrice or
 * one of two span builders, so the UI gets styled text ready to show. Strings and colors come from
 * the app context in RuntimeInfo, so it must be set before these getters are read.
 */
package com.cymerio.qassistant.ui.profile.model

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.utils.formatPrice
import com.cymerio.qassistant.utils.formatPriceText

@Keep
data class SellerInfo(
    val sellerid: String,
    val grade: Int,
    val stage: Int,
    @SerializedName("totalmi2")
    val totalmi: Int,
    val premi: Int,
    val ownmi: Int, //可提现佣金
    val agentid: String,
    val point: Int,
    val ordercount: Int,
    val todaymi: Int,   //今日收益
    val orders: Int,    //累计订单
    val todayorders: Int
) {
    val stageResId: Int
        get() = when (stage) {
            20 -> R.drawable.qs_ic_preparing
            30 -> R.drawable.qs_ic_trial
            50 -> R.drawable.qs_ic_qualify
            else -> R.drawable.qs_ic_player
        }

    /**
     * Any stage other than 20, 30 or 50 gives an empty title.
     */
    val title: String
        get() = when (stage) {
            20 -> "筹备小千"
            30 -> "试用小千"
            50 -> "正式小千"
            else -> String.empty()
        }

    val tips: String
        get() = when {
            // Stages 0 through 29 share this tip, so both 0 and 20 get it; negative stages and
            // stages other than 30 and 50 get an empty string.
            stage in 0 until 30 -> "您当前是筹备小千，邀请10位好友就能成为试用小千哦～"
            stage == 30 -> "您当前是试用小千，10位好友购物就能成为正式小千哦～"
            stage == 50 -> "您当前是正式小千，持续保持10位好友购物就能保持正式小千身份哦～"
            else -> String.empty()
        }

    val isTryOutSeller: Boolean
        get() = stage == 30

    val isQualifySeller: Boolean
        get() = stage == 50

    /**
     * 今日收益
     */
    val todayIncome: CharSequence
        get() = buildPrefixedPriceSpan(todaymi, 21)

    /**
     * 累计收益
     */
    val cumulativeIncome: String
        get() = formatPrice(totalmi, String.empty())

    /**
     * 累计收益
     */
    val cumulativeIncome2: CharSequence
        get() = buildPrefixedPriceSpan(totalmi, 21)

    val cumulativeIncomeStr: CharSequence
        get() = buildColoredPriceSpan(totalmi)

    val cashable: CharSequence
        get() = formatPrice(ownmi, String.empty())

    val cashable2: CharSequence
        get() = buildPrefixedPriceSpan(ownmi, 19)

    /**
     * 累计订单
     */
    val orderNum: String
        get() = if (ordercount > 0) "${RuntimeInfo.sAppContext.getString(R.string.qs_page_seller_valid_order_num, ordercount)}" else String.empty()

    /**
     * 预估收入
     */
    val notSureIncome: String
        get() = formatPrice(premi, String.empty())

    val notSureIncome2: CharSequence
        get() = buildPrefixedPriceSpan(premi, 21)

    companion object {
        // Resizes and colors only the last character of the price text
        fun buildColoredPriceSpan(value: Int, size: Int = 18): CharSequence {
            return SpannableString(formatPriceText(value)).apply {
                // An empty formatted string makes end -1, so setSpan would throw; formatPriceText
                // must return at least one character.
                val end = length - 1
                // The true flag makes size, 18 by default, a dp value.
                setSpan(AbsoluteSizeSpan(size, true), end, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(ForegroundColorSpan(getSupportColor(RuntimeInfo.sAppContext, R.color.qs_color_24)), end, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
