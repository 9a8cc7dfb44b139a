/*
 * Search request payload with a keyword, a paging cursor and a page size that defaults to 20.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep

@Keep
data class SearchRequest(
    val keyword: String,
    val lastCursor: Long,
    val pageSize: Int = 20
)
