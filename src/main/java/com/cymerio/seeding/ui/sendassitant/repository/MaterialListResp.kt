/*
 * One page of picture strings with a scroll cursor, which can be turned into a PageResult2.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.http.PageResult2

@Keep
data class MaterialListResp(
    val hasMore: Int,
    val scrollId: String,
    val pics: List<String>
) {
    /**
     * Any hasMore value above 0 counts as more pages, and isEmpty is passed through unchanged.
     */
    fun getPageResult(isEmpty: Boolean) = PageResult2(hasMore > 0, scrollId, pics, isEmpty)
}
