/*
 * Holds one page of goods search results. getPage copies each matching extra entry onto its goods,
 * then wraps the list as a PageResult.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.framework.lang.toIntOrZero
import com.cymerio.http.PageResult
import com.cymerio.seeding.ui.sendassitant.model.GoodsModel

@Keep
data class SearchResultResp(
    val hasMore: Int = 0,
    val lastCursor: Long = 0,
    val result: List<GoodsModel>,
    val extra: List<SpuExtra>
) {
    fun getPage(isFirstPage: Boolean = false): PageResult<GoodsModel> {
        // Attach each goods' extra info, matched by spuId
        val spuId2Model = extra.map { it.spuId to it }.toMap()
        // If two extra entries share a spuId, the later one wins, because toMap keeps the last
        // pair.
        result.forEach {
            spuId2Model[it.spuId.toIntOrZero()]?.let { extra ->
                it.extra = extra
            }
        }
        // hasMore is an int flag, and only the value 1 means more pages exist.
        return PageResult(hasMore == 1, lastCursor, result, isFirstPage)
    }
}
