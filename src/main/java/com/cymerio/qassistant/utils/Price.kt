/*
 * Formats integer prices held in hundredths as yuan text with a unit before or after the number.
 * Every other function here forwards to formatPricePrefix or formatPriceSuffix.
 */
package com.cymerio.qassistant.utils

fun Int.formatPriceSuffix(suffix: String = "元"): String {
    // Whole amounts print without a decimal point, e.g. 300 -> "3元"; others go through Float, e.g.
    // 150 -> 1.5f -> "1.5元".
    return "${if (this % 100 == 0) (this / 100).toString() else (this / 100f).toString()}$suffix"
}

fun Int.formatPricePrefix(prefix: String = "¥"): String {
    return "$prefix${if (this % 100 == 0) (this / 100).toString() else (this / 100f).toString()}"
}

/** Same as com.cymerio.framework.utils.formatPrice: 1200 -> "¥12", 1250 -> "¥12.5". */
fun Int.formatPrice(prefix: String = "¥"): String = formatPricePrefix(prefix)

/**
 * Both this top-level function and the extension formatPrice compile to formatPrice(int, String),
 * so JvmName gives this one another name.
 */
@JvmName("formatPriceOf")
fun formatPrice(price: Int, prefix: String = "¥"): String = price.formatPrice(prefix)

/** An amount followed by its unit, e.g. 150 -> "1.5元". */
fun formatPriceText(price: Int): String = price.formatPriceSuffix()
