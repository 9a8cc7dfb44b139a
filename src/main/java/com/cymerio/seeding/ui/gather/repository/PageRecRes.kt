/*
 * One page of results: a more-pages flag, the cursors for the next request, goods, and their extra
 * data.
 */
package com.cymerio.seeding.ui.gather.repository

import androidx.annotation.Keep

import com.cymerio.seeding.ui.material.model.GoodsExtra
import com.cymerio.seeding.ui.material.model.SpuSumInfo

@Keep
data class PageRecRes(
    val hasMore: Int,
    val lastCursor: Long,
    val scrollId: String,
    val spus: List<SpuSumInfo>,
    val extra: List<GoodsExtra>
)
