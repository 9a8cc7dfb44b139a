/*
 * Search result goods item whose priceSpan builds new styled price text on each read. The
 * formatted price takes the primary colour, and a 16dp size from its second character on. Only
 * when showprice is above price is the show price added after two spaces, in the light colour, at
 * 12dp and struck through.
 */
package com.cymerio.seeding.ui.search.model

import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import androidx.annotation.Keep
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.getSupportColor
import com.cymerio.framework.utils.formatPrice
import com.cymerio.seeding.R

@Keep
data class SearchGoods(
    val spuId: Int,
    val price: Int,
    val showprice: Int,
    val sales: Int,
    val title: String,
    val imgurl: String
) {
    // Price in the primary colour; a higher show price follows it, smaller and struck through
    val priceSpan: CharSequence
        get() {
            val priceSp = formatPrice(price)
            val showpriceSp = formatPrice(showprice)
            val spannableString =
                SpannableString(if (showprice > price) "$priceSp  $showpriceSp" else priceSp)
            // endIndex marks where the price text ends. Example: a 5-character price and a
            // 6-character show price give 5 + 2 + 6 = 13 characters. The primary colour covers 0
            // to 5, the 16dp size 1 to 5, and the light spans 6 to 13, so the first of the two
            // spaces keeps no style.
            val endIndex = priceSp.length
            spannableString.setSpan(
                AbsoluteSizeSpan(16, true),
                1,
                endIndex,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    RuntimeInfo.appContext.getSupportColor(R.color.colorPrimary)
                ), 0, endIndex, SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // False when showprice is not above price, since the text is then only the price and
            // endIndex equals its length.
            if (endIndex < spannableString.length) {
                spannableString.setSpan(
                    ForegroundColorSpan(
                        RuntimeInfo.appContext.getSupportColor(R.color.textColorLight)
                    ), endIndex + 1, spannableString.length, SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    AbsoluteSizeSpan(12, true),
                    endIndex + 1,
                    spannableString.length,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    StrikethroughSpan(),
                    endIndex + 1,
                    spannableString.length,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableString
        }
}
