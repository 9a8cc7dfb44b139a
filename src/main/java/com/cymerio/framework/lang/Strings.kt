/*
 * String helpers for empty constants, number parsing that falls back to zero, masking a span of
 * characters, digit and phone-number checks, and building keyword-highlighted text. Many functions
 * here are aliases that forward to intValue, longValue, privateTxt or getHighLightText, so a
 * change to one of those reaches every alias.
 */
package com.cymerio.framework.lang

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

fun String.Companion.empty(): String {
    return ""
}

val String.Companion.empty: String
    get() = ""

val String.Companion.EMPTY: String
    get() = empty()

fun String.toIntOrZero(): Int = intValue()

fun String.toLongOrZero(): Long = longValue()

/**
 * Replaces each character at an index from start to end, inclusive, with hideChar. For example,
 * "13812345678" with start 3 and end 6 gives "138****5678". Out-of-range bounds, including end
 * equal to length, return the string unchanged.
 */
fun String.privateTxt(hideChar: String = "*", start: Int, end: Int): String {
    if (start < 0 || end < start || end >= (length)) {
        return this
    }
    val buffer = StringBuilder()
    var i = 0
    for (c in toCharArray()) {
        if (start > i || end < i) {
            buffer.append(c.toString())
        } else {
            buffer.append(hideChar)
        }
        i++
    }
    return buffer.toString()
}

fun String.maskPrivateTxt(hideChar: String = "*", start: Int, end: Int): String = privateTxt(hideChar, start, end)

fun String.maskPrivateTxt(start: Int, end: Int): String = privateTxt(start = start, end = end)

/**
 * An empty string has no failing character, so it returns true.
 */
fun String.isAllDigits(): Boolean {
    forEach {
        if (it < '0' || it > '9') {
            return false
        }
    }
    return true
}

fun String.isHttp(): Boolean {
    return startsWith("http://") || startsWith("https://")
}

/**
 * Accepts exactly 11 ASCII digits with a leading '1'.
 */
fun String.isMobileNumber(): Boolean {
    if (this.length != 11 || !startsWith("1")) return false
    return isAllDigits()
}

fun String.longValue(): Long {
    return try {
        toLong()
    } catch (e: NumberFormatException) {
        0
    }
}

fun String.safeToLong(): Long = longValue()

/**
 * The keyword is compiled as a case-insensitive regular expression, and every match is colored. An
 * invalid pattern is caught and leaves the text with no spans.
 */
fun String.getHighLightText(keyword:String, color:Int):SpannableString {
    val placeholder = this
    val blue = color
    val spannable = SpannableString(placeholder)
    try {
        val pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannable.setSpan(
                ForegroundColorSpan(blue),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    } catch (_: PatternSyntaxException) {
    }
    return spannable
}

fun String.highlightText(keyword: String, color: Int): SpannableString = getHighLightText(keyword, color)

fun highlightKeyword(text: String, keyword: String, color: Int): SpannableString = text.getHighLightText(keyword, color)

/**
 * Non-numeric, empty or out-of-range input yields 0.
 */
fun String.intValue(): Int {
    return try {
        toInt()
    } catch (e: NumberFormatException) {
        0
    }

}

fun String.toIntValue(): Int = intValue()

fun String.toSafeInt(): Int = intValue()

fun String.toIntSafely(): Int = intValue()

fun String.safeToInt(): Int = intValue()
