/*
 * Wraps a list of picture goods, where the list itself may be null.
 */
package com.cymerio.seeding.ui.moments.model

import androidx.annotation.Keep
import com.cymerio.seeding.ui.sendassitant.model.PictureData

@Keep
data class PictureGoodsArray(
    val goods: List<PictureData>?
)
