/*
 * Groups goods, description and topics text as one value; goods defaults to an empty list.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.component.seeding.SeedingGoods

@Keep
data class CacheSeedingData(
    val goods: List<SeedingGoods> = emptyList(),
    val desc: String,
    val topics: String
)
