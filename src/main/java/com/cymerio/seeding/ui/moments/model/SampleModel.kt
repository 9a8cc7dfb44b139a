/*
 * Pairs a description with picture goods and turns each picture into a seeding goods entry that
 * the seeding component can use.
 */
package com.cymerio.seeding.ui.moments.model

import androidx.annotation.Keep
import com.cymerio.component.seeding.SeedingGoods
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.framework.lang.empty
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.seeding.ui.sendassitant.model.PictureData

@Keep
data class SampleModel(
    val desc: String,
    val goodsList: List<PictureData>
) {

    /**
     * Maps one entry per picture, in order: a null image URL becomes an empty string, a null spuId
     * becomes 0, the other SpuExtra values stay 0, and both trailing strings are empty.
     */
    fun getSeedingGoodsList(): List<SeedingGoods> {
        return goodsList.map {
            SeedingGoods(
                it.imageUrl ?: "",
                SpuExtra(it.spuId?.toIntOrZero() ?: 0, 0, 0, 0, 0),
                String.empty(),
                String.empty()
            )
        }
    }
}
