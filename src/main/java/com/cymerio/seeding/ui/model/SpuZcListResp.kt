/*
 * Response holding ArticleProto details and BaseProfile entries, along with the hasMore,
 * lastCursor and selfMore values.
 */
package com.cymerio.seeding.ui.model

import androidx.annotation.Keep

@Keep
data class SpuZcListResp(
    val hasMore: Int,
    val lastCursor: String,
    val detailList: List<ArticleProto>,
    val baseList: List<BaseProfile>,
    val selfMore: Int
)
