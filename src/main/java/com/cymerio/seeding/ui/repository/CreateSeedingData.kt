/*
 * Carries the fields for creating a seeding post; optional fields default to null or an empty
 * string.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.component.seeding.PlantGoods
import com.cymerio.framework.lang.empty

@Keep
data class CreateSeedingData(
    val content: SeedingDataList? = null,
    val desc: String,
    val topics: String? = null,
    val spuId: String = String.empty(),
    val videourl: String? = null,
    val label : String = String.empty()
) {

    /**
     * Returns the goods inside content, or an empty list when content is null.
     */
    val pictureDataList: List<PlantGoods>
        get() = content?.goods ?: emptyList()

    companion object

}
