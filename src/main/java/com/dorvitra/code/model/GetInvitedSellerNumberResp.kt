/*
 * Invited-seller totals shown as one sentence in which each number gets a colour span, with
 * offsets worked out from the digit counts of total and formal.
 */
package com.dorvitra.code.model

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import com.dorvitra.code.R
import com.cymerio.framework.config.RuntimeInfo

/**
 * 获取邀请卖家数的返回数据
 */
@Keep
data class GetInvitedSellerNumberResp(
    val total: Int,
    val formal: Int
) {
    @SuppressLint("ResourceAsColor")
    fun getInviteSellerNum(): CharSequence {
        val text = "共 $total 人，正式 $formal 人"
        val spannableString = SpannableString(text)
        // With total 12 this span covers indices 1 to 3, which are the space before the number and
        // both digits.
        spannableString.setSpan(
            ForegroundColorSpan(RuntimeInfo.sAppContext.resources.getColor(R.color.c_FF142F)),
            1, total.toString().length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The span starts 7 past the total's digits, so with total 12 and formal 5 it covers
        // indices 9 to 10.
        spannableString.setSpan(
            ForegroundColorSpan(RuntimeInfo.sAppContext.resources.getColor(R.color.c_FF142F)),
            total.toString().length + 7, total.toString().length + formal.toString().length + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }
}
