/*
 * Same page shape as PageResult, except that the cursor is a String.
 */
package com.cymerio.http

import androidx.annotation.Keep

@Keep
data class PageResult2<DATA>(
    val hasMore: Boolean,
    val lastCursor: String,
    val data: List<DATA>,
    val isFirst:Boolean = false
) {
    fun isEmpty() = data.isEmpty()

    fun getSize() = data.size

}
