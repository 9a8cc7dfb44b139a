/*
 * Turns an Int price into styled text by taking the string from formatPrice and giving only its
 * first character an absolute size in dp and a normal style.
 */
package com.dorvitra.code.model

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import com.cymerio.framework.utils.formatPrice

fun Int.formatPriceSpan(
    textSize: Int = 15,
): CharSequence {
    val priceString = this@formatPriceSpan.formatPrice()
    val priceSpan = SpannableString(priceString)
    // The span range 0..1 covers just the first character, so the formatted string must have at
    // least one character or setSpan throws.
    priceSpan.setSpan(
        AbsoluteSizeSpan(textSize, true), 0, 1,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    priceSpan.setSpan(
        StyleSpan(Typeface.NORMAL), 0, 1,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return priceSpan
}
