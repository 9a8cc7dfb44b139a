/*
 * Styles a formatted price so that everything after its first character is larger and bold. An Int
 * extension forwards to the same function.
 */
@file:JvmName("SellerInfoKt")

package com.cymerio.qassistant.ui.profile.model

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import com.cymerio.qassistant.utils.formatPrice

fun buildPrefixedPriceSpan(value: Int, size: Int = 21, prefix: String = "¥ "): CharSequence {
    return formatPrice(value, prefix).run {
        SpannableString(this).apply {
            // The spans start at index 1, so the formatted text needs at least one character.
            setSpan(AbsoluteSizeSpan(size, true), 1, this@run.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 1, this@run.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

/**
 * The extension compiles to the same JVM signature as the function above, so it needs a different
 * JVM name.
 */
@JvmName("buildPrefixedPriceSpanOf")
fun Int.buildPrefixedPriceSpan(size: Int = 21, prefix: String = "¥ "): CharSequence = buildPrefixedPriceSpan(this, size, prefix)
