/*
 * Wraps one page of golden group details; here hasMore already arrives as a Boolean, not a string
 * flag.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep
import com.cymerio.http.PageResult

@Keep
data class MyGoldenGroupDetailsResp(
        val details: List<GoldenGroupInfo>,
        val hasMore: Boolean,
        val lastCursor: Int,
) {
    /**
     * The Int cursor is widened to Long to match PageResult, so 42 becomes 42L with no loss.
     */
    fun getPage(isFirstPage: Boolean = false) = PageResult(
            hasMore = hasMore,
            lastCursor = lastCursor.toLong(),
            data = details,
            isFirst = isFirstPage,
    )
}
