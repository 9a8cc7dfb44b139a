/*
 * A goods search page whose JSON scrollId field fills lastCursor, and which converts itself into a
 * PageResult2.
 */
package com.cymerio.seeding.ui.gather.repository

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
     * hasMore is read as a count, so 0 gives no more pages and 1 or 2 gives more. isRefresh is
     * passed through unchanged.
     */
    fun getPageResult(isRefresh: Boolean): PageResult2<SearchGoods> {
        return PageResult2(hasMore > 0, lastCursor, goodsList, isRefresh)
    }
}
