/*
 * Response body carrying a list of words, used for search suggestions.
 */
package com.cymerio.seeding.ui.search.repository

import androidx.annotation.Keep

@Keep
data class StringListResp(
        val words: List<String>
)
