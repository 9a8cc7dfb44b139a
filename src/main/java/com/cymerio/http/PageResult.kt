/*
 * Holds one page of items, a Long cursor for the next request, and flags for more data and first
 * page.
 */
package com.cymerio.http

import androidx.annotation.Keep

@Keep
data class PageResult<DATA>(
    val hasMore: Boolean,
    val lastCursor: Long,
    val data: List<DATA>,
    val isFirst:Boolean = false
) {
    fun isEmpty() = data.isEmpty()

    fun getSize() = data.size

}
