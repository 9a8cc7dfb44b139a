/*
 * Wraps a non-null list of picture goods, unlike PictureGoodsArray's nullable list.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.sendassitant.model.PictureData

@Keep
data class FakeGoodsList(
    val goods: List<PictureData>
)
