/*
 * Wraps picture data under a goods field so that it nests as PlantArticleReq's content.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.sendassitant.model.PictureData

@Keep
data class PictureGoodsList(
    val goods: List<PictureData>
)
