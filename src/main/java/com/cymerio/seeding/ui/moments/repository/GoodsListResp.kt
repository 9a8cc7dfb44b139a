/*
 * Goods query response that carries a list of goods summary info.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.model.GoodsSumInfo

@Keep
data class GoodsListResp(val spuinfolist: List<GoodsSumInfo>)
