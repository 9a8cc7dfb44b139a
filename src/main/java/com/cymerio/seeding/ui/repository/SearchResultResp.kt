/*
 * Search response that getPage turns into a PageResult after copying matching extra data into each
 * GoodsModel.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep
import com.cymerio.component.seeding.SpuExtra
import com.cymerio.http.PageResult
import com.cymerio.seeding.ui.model.GoodsModel

@Keep
data class SearchResultResp(
    val hasMore: Int = 0,
    val lastCursor: Long = 0,
    val result: List<GoodsModel>,
    val extra: List<SpuExtra>
) {
    fun getPage(isFirstPage: Boolean = false): PageResult<GoodsModel> {
        // Keys extras by spuId as a string to match GoodsModel.id; with duplicate spuIds, the last
        // one wins.
        val extraMap = extra.map { it.spuId.toString() to it }.toMap()
        // Items are changed in place; an item with no matching extra keeps its fields.
        result.forEach { item ->
            extraMap[item.id]?.let { extra ->
                item.price = extra.lowPrice
                item.salary = extra.award
                item.extra = extra
            }
        }
        // hasMore is true only when the field equals 1; 0 or 2 both give false.
        return PageResult(
            hasMore = hasMore == 1,
            lastCursor = lastCursor,
            data = result,
            isFirst = isFirstPage
        )
    }
}
