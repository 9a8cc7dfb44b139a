/*
 * Formats price and earning ranges, given in cents, into TextView text, either plain or with
 * spans. Each function converts both ends of a range the same way: a multiple of 100 becomes a
 * whole Int of yuan, and anything else becomes a Float, so 1500 shows as 15 and 1550 as 15.5.
 * Equal ends collapse to one number, and different ends are joined with a hyphen. setSalaryText
 * and setSalarySpan build the same "¥price/赚salary" string, and the latter also colours, bolds and
 * resizes parts of it.
 */
package com.cymerio.qassistant.ui.sendassitant.view

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getColorCompat
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R

import kotlin.ranges.IntRange

// Amounts are given in cents; whole yuan values are shown without decimals.
fun TextView.setSalaryText(price: IntRange, salary: IntRange) {
    // The text is cleared only when both upper ends are zero; a zero price with a non-zero salary
    // still prints "¥0/赚..." with the salary.
    if (price.last == 0 && salary.last == 0) {
        text = String.empty
    } else {
        // The branch decides whether this is an Int or a Float, and so whether toString prints a
        // decimal point, as in 15 versus 15.5.
        val priceFirst =
                if (price.first % 100 == 0) {
                    (price.first / 100)
                } else {
                    (price.first / 100.0f)
                }
        val priceEnd =
                if (price.last % 100 == 0) {
                    (price.last / 100)
                } else {
                    (price.last / 100.0f)
                }

        val salaryFirst =
                if (salary.first % 100 == 0) {
                    (salary.first / 100)
                } else {
                    (salary.first / 100.0f)
                }
        val salaryEnd =
                if (salary.last % 100 == 0) {
                    (salary.last / 100)
                } else {
                    (salary.last / 100.0f)
                }

        // For example, price 1500..2000 gives "15-20" and 1500..1500 gives "15".
        val priceStr =
                if (priceFirst != priceEnd) {
                    String.format("%s-%s", priceFirst.toString(), priceEnd.toString())
                } else {
                    priceFirst.toString()
                }

        val salaryStr =
                if (salaryFirst != salaryEnd) {
                    String.format("%s-%s", salaryFirst.toString(), salaryEnd.toString())
                } else {
                    salaryFirst.toString()
                }

        // With price 1500..2000 and salary 300..300 the text becomes "¥15-20/赚3".
        val str = String.format("¥%s/赚%s", priceStr, salaryStr)
        text = str
    }
}

/**
 * Unlike setSalaryText there is no zero check, so a 0..0 range still shows "赚 ¥0".
 */
fun TextView.setSalaryIncome(salary: IntRange) {
    val salaryFirst = if (salary.first % 100 == 0) salary.first / 100 else salary.first / 100.0f
    val salaryLast = if (salary.last % 100 == 0) salary.last / 100 else salary.last / 100.0f
    val str =
        if (salaryFirst != salaryLast) {
            String.format(
                "%s-%s", salaryFirst.toString(), salaryLast.toString()
            )
        } else {
            salaryFirst.toString()
        }
    text = "赚 ¥$str"
}

/**
 * textSize goes to AbsoluteSizeSpan with dip set to true, so it is read as density-independent
 * pixels.
 */
fun TextView.setSalarySpan(price: IntRange, salary: IntRange, textSize: Int = 17) {
    val priceFirst = if (price.first % 100 == 0) price.first / 100 else price.first / 100.0f
    val priceEnd = if (price.last % 100 == 0) price.last / 100 else price.last / 100.0f

    val salaryFirst = if (salary.first % 100 == 0) salary.first / 100 else salary.first / 100.0f
    val salaryEnd = if (salary.last % 100 == 0) salary.last / 100 else salary.last / 100.0f

    val priceStr =
        if (priceFirst != priceEnd) {
            String.format(
                "%s-%s", priceFirst.toString(), priceEnd.toString()
            )
        } else {
            priceFirst.toString()
        }

    val salaryStr =
        if (salaryFirst != salaryEnd) {
            String.format(
                "%s-%s", salaryFirst.toString(), salaryEnd.toString()
            )
        } else {
            salaryFirst.toString()
        }

    val str = String.format("¥%s/赚%s", priceStr, salaryStr)
    val spannableString = SpannableString(str)
    // Covers "¥" plus the price text; with priceStr "15-20" this is 6, so indices 0 to 5 form the
    // price part.
    val spanLength1 = priceStr.length + 1
    spannableString.setSpan(
        ForegroundColorSpan(RuntimeInfo.getContext().getColorCompat(R.color.color_red_ff3400)),
        0,
        spanLength1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
        StyleSpan(Typeface.BOLD),
        0,
        spanLength1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // Starts at 1 so only the price digits are resized while "¥" keeps the view's own size.
    spannableString.setSpan(
        AbsoluteSizeSpan(textSize, true),
        1,
        spanLength1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // Skips the two characters "/赚" after the price part, so with spanLength1 of 6 the salary
    // styling runs from index 8 to the end and is never resized.
    spannableString.setSpan(
        ForegroundColorSpan(RuntimeInfo.getContext().getColorCompat(R.color.color_red_ff3400)),
        spanLength1 + 2,
        spannableString.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannableString.setSpan(
        StyleSpan(Typeface.BOLD),
        spanLength1 + 2,
        spannableString.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannableString
}

/**
 * Shows only the price range, so 990..1500 becomes "¥9.9-15".
 */
fun TextView.setGoodsPrice(price: IntRange) {
    val priceFirst = if (price.first % 100 == 0) price.first / 100 else price.first / 100.0f
    val priceEnd = if (price.last % 100 == 0) price.last / 100 else price.last / 100.0f

    val priceStr =
            if (priceFirst != priceEnd) {
                String.format(
                        "%s-%s", priceFirst.toString(), priceEnd.toString()
                )
            } else {
                priceFirst.toString()
            }
    text = "¥$priceStr"
}
