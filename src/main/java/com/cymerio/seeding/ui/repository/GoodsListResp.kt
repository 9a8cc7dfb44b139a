/*
 * Holds the list of goods summary entries from one response.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.model.GoodsSumInfo

@Keep
data class GoodsListResp(val spuinfolist: List<GoodsSumInfo>)
