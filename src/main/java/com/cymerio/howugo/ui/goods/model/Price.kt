/*
 * Formats prices stored in hundredths of a yuan into display strings.
 */
package com.cymerio.howugo.ui.goods.model

import com.cymerio.framework.lang.empty

fun formatPriceWithPrefix(
    price: Int,
    prefix: String = "¥"
): String {
    // 1200 gives "¥12" and 1250 gives "¥12.5".
    return prefix + if (price % 100 == 0) price/100 else price/100f
}

/**
 * A null price is treated as 0, giving "¥0".
 */
fun Int?.formatPriceWithPrefix(prefix: String = "¥"): String = formatPriceWithPrefix(this ?: 0, prefix)

@JvmName("formatPriceCompactOf")
fun Int.formatPriceCompact(): String = formatPriceCompact(this)

/**
 * 紧凑的文本类型的价格
 */
fun formatPriceCompact(price: Int):String {
    // Only values above 1,000,000 switch to 万 units, so 2,500,000 gives "2.5万", while 1,000,000
    // itself gives "10000".
    return if (price > 1000000) {
        return (if (price % 1000000 == 0) price/1000000 else price/1000000f).toString().plus("万")
    } else {
        formatPriceWithPrefix(price, String.empty)
    }
}
