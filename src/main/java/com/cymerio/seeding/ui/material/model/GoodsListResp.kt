/*
 * Wraps a list of goods summaries; Keep preserves the class and its field through shrinking.
 */
package com.cymerio.seeding.ui.material.model

import androidx.annotation.Keep
import com.cymerio.seeding.ui.model.GoodsSumInfo

@Keep
data class GoodsListResp(val spuinfolist: List<GoodsSumInfo>)
