/*
 * Holds one page of goods search results and converts it into a PageResult2 for paging.
 */
package com.cymerio.seeding.ui.search.repository

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.http.PageResult2
import com.cymerio.seeding.ui.search.model.SearchGoods

@Keep
data class SearchGoodsList(
        val hasMore: Int,
        @SerializedName("scrollId")
        val lastCursor: String,
        val goodsList: List<SearchGoods>
) {
    /**
     * Any positive hasMore counts as more pages, and the scrollId cursor is passed on for the next
     * request.
     */
    fun getPageResult(firstPage: Boolean): PageResult2<SearchGoods> {
        return PageResult2(hasMore > 0, lastCursor, goodsList, firstPage)
    }
}
