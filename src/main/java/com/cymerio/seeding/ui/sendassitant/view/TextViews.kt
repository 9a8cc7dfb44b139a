/*
 * Formats integer amounts held in hundredths as "¥" text on a TextView, either as one price range
 * or as a price range followed by "/赚" and a commission range. Each range's first and last bounds
 * are divided by 100, and the two are joined with a dash unless they come out equal. setSalarySpan
 * builds the same string as setSalaryText, then adds color, bold and size spans over the price
 * part and the commission part. setSalaryText sets plain text, and it blanks the view when both
 * upper bounds are zero.
 */
package com.cymerio.seeding.ui.sendassitant.view

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.lang.empty
import com.cymerio.seeding.R
import kotlin.ranges.IntRange

/**
 * 设置佣金价格前缀固定，价格和赚钱都是区间显示
 * 多色修改span
 */
fun TextView.setSalarySpan(price: IntRange, salary: IntRange,priceSize:Int = 17) {
    // A bound divisible by 100 stays an Int, so no ".0" is shown; any other bound becomes a Float.
    // For example, 1500 gives 15 and 1550 gives 15.5.
    val minPriceNumber: Number = if ((price.first % 100) == 0) price.first / 100 else price.first / 100.0f
    val maxPriceNumber: Number = if ((price.last % 100) == 0) price.last / 100 else price.last / 100.0f

    val minSalaryNumber: Number = if ((salary.first % 100) == 0) salary.first / 100 else salary.first / 100.0f
    val maxSalaryNumber: Number = if ((salary.last % 100) == 0) salary.last / 100 else salary.last / 100.0f


    // If both bounds are 1500, both become the Int 15 and compare equal, so only "15" is shown. If
    // they are 1500 and 2000, the text is "15-20".
    val minMaxPrice = if (minPriceNumber != maxPriceNumber) {
        String.format("%s-%s", minPriceNumber.toString(), maxPriceNumber.toString())
    } else {
        minPriceNumber.toString()
    }

    val minMaxSalary = if (minSalaryNumber != maxSalaryNumber) {
        String.format("%s-%s", minSalaryNumber.toString(), maxSalaryNumber.toString())
    } else {
        minSalaryNumber.toString()
    }

    val salaryStr = String.format("¥%s/赚%s", minMaxPrice, minMaxSalary)
    val span = SpannableString(salaryStr)
    // The end index covers "¥" plus the price text. For "¥15-20/赚3", the price "15-20" has length
    // 5, so the end is 6 and the span covers "¥15-20". Adding 2 skips "/赚", so the commission
    // spans start at index 8.
    val colorSpanEnd = minMaxPrice.length + 1
    span.setSpan(ForegroundColorSpan(RuntimeInfo.getAppContext().getSupportColor(R.color.colorHot)), 0, colorSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
//    加黑数字
    span.setSpan(StyleSpan(Typeface.BOLD), 0, colorSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // The size span starts at 1, so the "¥" keeps the view's own text size. priceSize is read as
    // dp because the second argument is true.
    span.setSpan(AbsoluteSizeSpan(priceSize, true), 1, colorSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
//    多色
    span.setSpan(
        ForegroundColorSpan(RuntimeInfo.getAppContext().getSupportColor(R.color.colorHot)),
        colorSpanEnd + 2,
        span.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
//    加黑数字
    span.setSpan(StyleSpan(Typeface.BOLD), colorSpanEnd + 2, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = span
}


/**
 * 设置商品价格范围
 */
fun TextView.setGoodsPrice(price: IntRange) {
    // Uses the same conversion and dash rule as the other functions, with no commission part.
    val minPriceNumber: Number = if ((price.first % 100) == 0) price.first / 100 else price.first / 100.0f
    val maxPriceNumber: Number = if ((price.last % 100) == 0) price.last / 100 else price.last / 100.0f

    val minMaxPrice = if (minPriceNumber != maxPriceNumber) {
        String.format("%s-%s", minPriceNumber.toString(), maxPriceNumber.toString())
    } else {
        minPriceNumber.toString()
    }
    text = "¥$minMaxPrice"
}

/**
 * 设置佣金价格前缀固定，价格和赚钱都是区间显示
 */
fun TextView.setSalaryText(price: IntRange, salary: IntRange) {
    // Only the upper bounds are checked. A range with a zero last bound but a non-zero first bound
    // is still formatted.
    if (price.last==0&&salary.last==0){
        text=String.empty()
        return
    }
//    去除多余的0
    val minPriceNumber: Number = if ((price.first % 100) == 0) price.first / 100 else price.first / 100.0f
    val maxPriceNumber: Number = if ((price.last % 100) == 0) price.last / 100 else price.last / 100.0f

    val minSalaryNumber: Number = if ((salary.first % 100) == 0) salary.first / 100 else salary.first / 100.0f
    val maxSalaryNumber: Number = if ((salary.last % 100) == 0) salary.last / 100 else salary.last / 100.0f

    val minMaxPrice = if (minPriceNumber != maxPriceNumber) {
        String.format("%s-%s", minPriceNumber.toString(), maxPriceNumber.toString())
    } else {
        minPriceNumber.toString()
    }

    val minMaxSalary = if (minSalaryNumber != maxSalaryNumber) {
        String.format("%s-%s", minSalaryNumber.toString(), maxSalaryNumber.toString())
    } else {
        minSalaryNumber.toString()
    }
    text = String.format("¥%s/赚%s", minMaxPrice, minMaxSalary)
}
