/*
 * Formats an integer amount in hundredths with a prefix, e.g. 1250 gives "¥12.5" and 1200 "¥12".
 */
package com.cymerio.framework.utils

fun Int.formatPrice(prefix: String = "¥"): String {
    val fen = this
    val priceText = prefix + if (fen % 100 == 0) {
        fen / 100
    } else {
        fen / 100f
    }
    return priceText
}

@JvmName("formatPriceOf")
fun formatPrice(price: Int, prefix: String = "¥"): String = price.formatPrice(prefix)
