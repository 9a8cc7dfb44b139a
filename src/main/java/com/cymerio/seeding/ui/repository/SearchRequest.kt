package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

/**
 * Kept for serialization; lastCursor pages search results, twenty per page by default.
 */
@Keep
data class SearchRequest(
    val keyword: String,
    val lastCursor: Long,
    val pageSize: Int = 20
)
