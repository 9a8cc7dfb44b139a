/*
 * Holds an spu id, its price range and an award amount, with salary formatting the award behind a
 * fixed prefix string.
 */
package com.cymerio.howugo.ui.goods.repository

import androidx.annotation.Keep
import com.cymerio.howugo.ui.goods.model.formatPriceWithPrefix

@Keep
data class GoodsSumInfo(
    val spuId: Int,
    val lowPrice: Int,
    val highPrice: Int,
    val award: Int
) {
    companion object {
        val EMPTY = GoodsSumInfo(0, 0, 0, 0)
    }

    val salary: CharSequence
        get() = "赚${award.formatPriceWithPrefix()}"
}
