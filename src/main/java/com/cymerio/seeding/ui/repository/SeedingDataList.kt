/*
 * Wraps a list of PlantGoods; @Keep shields it from code shrinking.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

import com.cymerio.component.seeding.PlantGoods

@Keep
data class SeedingDataList(
        val goods: List<PlantGoods>
)
