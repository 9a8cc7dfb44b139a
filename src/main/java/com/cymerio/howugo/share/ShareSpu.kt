/*
 * Kept product entry for a share, whose integer prices render as yuan-prefixed text.
 */
package com.cymerio.howugo.share

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix

@Keep
data class ShareSpu(
    val spuid: Int,
    val name: String = String.empty(),
    val imgurl: String = String.empty(),
    val price: Int = 0,
    val showprice: Int = 0
){

    /**
     * Recomputed on every read rather than cached.
     */
    val priceSpan: CharSequence get() {
        return price.formatPriceWithPrefix("¥")
    }

    /**
     * Formats showprice the same way as priceSpan formats price.
     */
    val showPriceSpan: CharSequence get() {
        return showprice.formatPriceWithPrefix("¥")
    }
}
