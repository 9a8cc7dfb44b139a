/*
 * Extension functions that show amounts given as Int hundredths on a TextView, either as single
 * values or as ranges. Each value is divided by 100, using integer division for whole multiples
 * and float division otherwise, so 1200 prints as 12 and 1250 as 12.5. A range shows one figure
 * when both ends give the same number, and first-last otherwise. Only the setSalarySpan overloads
 * add spans, colouring and bolding both figures and resizing the first; the other functions set
 * plain text.
 */
package com.cymerio.seeding.ui.view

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
import com.cymerio.framework.utils.formatPrice
import com.cymerio.seeding.R
import kotlin.ranges.IntRange

fun TextView.setSalaryAndShareSpan(award:IntRange,salary:IntRange) {
    val awardStart = if(award.first%100 == 0) award.first/100 else award.first/100f
    val awardEnd = if(award.last%100 == 0) award.last/100 else award.last/100f
    val salaryStart = if(salary.first%100 == 0) salary.first/100 else salary.first/100f
    val salaryEnd = if(salary.last%100 == 0) salary.last/100 else salary.last/100f
    // A range with first and last both 500 shows 5, while 500..1550 shows 5-15.5.
    val awardStr = if (awardStart != awardEnd) {
        String.format("%s-%s", awardStart.toString(), awardEnd.toString())
    } else {
        awardStart.toString()
    }
    val salaryStr = if (salaryStart != salaryEnd) {
        String.format("%s-%s", salaryStart.toString(), salaryEnd.toString())
    } else {
        salaryStart.toString()
    }

    // The award range follows 赚 and the salary range follows 奖, separated by four spaces. The
    // SpannableString carries no spans.
    val priceStr = String.format("赚¥%s    奖¥%s", awardStr, salaryStr)
    val spannable = SpannableString(priceStr)
    text = spannable
}
/**
 * The spans index into the layout ¥start/赚end. The range from 0 to start's length plus 1 covers
 * the yuan sign and the first figure. The slash at that index stays unstyled, and the second group
 * starts one past it. For price 1999 and salary 500 the text is ¥19.99/赚5, styled over 0 to 6 and
 * 7 to 9, ends exclusive.
 */
fun TextView.setSalarySpan(price: Int, salary: Int, size: Int = 17) {
    val start = if (price % 100 == 0) price / 100 else price / 100f
    val end = if (salary % 100 == 0) salary / 100 else salary / 100f
    val priceStr =
        String.format("¥%s/赚%s", start.toString(), end.toString())
    val spannable = SpannableString(priceStr)
    spannable.setSpan(
        ForegroundColorSpan(getSupportColor(RuntimeInfo.sAppContext, R.color.colorHot)),
        0,
        start.toString().length + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        StyleSpan(Typeface.BOLD),
        0,
        start.toString().length + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    // Starting at 1 keeps the yuan sign at the view's own size, so only the figure takes size. The
    // true flag makes size a dip value.
    spannable.setSpan(
        AbsoluteSizeSpan(
            size, true
        ),
        1,
        start.toString().length + 1,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        ForegroundColorSpan(
            getSupportColor(
                RuntimeInfo.sAppContext,
                R.color.colorHot
            )
        ),
        start.toString().length + 2,
        spannable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        StyleSpan(Typeface.BOLD),
        start.toString().length + 2,
        spannable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannable
}

/**
 * Uses the same styling as the Int overload, but the offsets come from priceStr, which may hold a
 * range. Price 1000..2550 with salary 100..100 gives ¥10-25.5/赚1, styled over 0 to 8 and 9 to 11.
 */
fun TextView.setSalarySpan(price: IntRange, salary: IntRange, size: Int = 17) {
    val priceStart = if (price.first % 100 == 0) price.first / 100 else price.first / 100f
    val priceEnd = if (price.last % 100 == 0) price.last / 100 else price.last / 100f
    val salaryStart = if (salary.first % 100 == 0) salary.first / 100 else salary.first / 100f
    val salaryEnd = if (salary.last % 100 == 0) salary.last / 100 else salary.last / 100f

    val priceStr = if (priceStart != priceEnd) {
        String.format("%s-%s", priceStart.toString(), priceEnd.toString())
    } else {
        priceStart.toString()
    }
    val salaryStr = if (salaryStart != salaryEnd) {
        String.format("%s-%s", salaryStart.toString(), salaryEnd.toString())
    } else {
        salaryStart.toString()
    }

    val priceStr2 = String.format("¥%s/赚%s", priceStr, salaryStr)
    val spannable = SpannableString(priceStr2)
    spannable.setSpan(
        ForegroundColorSpan(getSupportColor(RuntimeInfo.sAppContext, R.color.colorHot)),
        0,
        1 + priceStr.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        StyleSpan(Typeface.BOLD),
        0,
        1 + priceStr.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        AbsoluteSizeSpan(size, true),
        1,
        1 + priceStr.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    spannable.setSpan(
        ForegroundColorSpan(getSupportColor(RuntimeInfo.sAppContext, R.color.colorHot)),
        2 + priceStr.length,
        spannable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    spannable.setSpan(
        StyleSpan(Typeface.BOLD),
        2 + priceStr.length,
        spannable.length,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    text = spannable
}

fun TextView.setPrice(startPrice: Int, endPrice: Int) {
    // Equal ends show one figure through formatPrice. Otherwise the two are joined with a dash,
    // and the end is formatted with String.empty as formatPrice's second argument while the start
    // uses its default.
    text = if (startPrice != endPrice) {
        String.format("%s-%s", formatPrice(startPrice), formatPrice(endPrice, String.empty))
    } else {
        formatPrice(endPrice)
    }
}

fun TextView.setPriceAndSalarySpan(price: IntRange, salary: IntRange) {
    val priceStart = if(price.first%100 == 0) price.first/100 else price.first/100f
    val priceEnd = if(price.last%100 == 0) price.last/100 else price.last/100f
    val salaryStart = if(salary.first%100 == 0) salary.first/100 else salary.first/100f
    val salaryEnd = if(salary.last%100 == 0) salary.last/100 else salary.last/100f
    val priceStr = if (priceStart != priceEnd) {
        String.format("%s-%s", priceStart.toString(), priceEnd.toString())
    } else {
        priceStart.toString()
    }
    val salaryStr = if (salaryStart != salaryEnd) {
        String.format("%s-%s", salaryStart.toString(), salaryEnd.toString())
    } else {
        salaryStart.toString()
    }

    // The layout is ¥price / 赚¥salary, with spaces around the slash. The SpannableString carries
    // no spans.
    val priceStr2 = String.format("¥%s / 赚¥%s", priceStr, salaryStr)
    val spannable = SpannableString(priceStr2)
    text = spannable
}
