/*
 * Holds a timeline list response whose authors arrive as a JSON string, parsed on demand into
 * Author objects.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep
import com.cymerio.framework.json.GsonUtils
import com.cymerio.seeding.ui.moments.model.Author

@Keep
data class MomentsListResp(
    val timeline: List<TimelineMomentsDetails>,
    val authors: String
) {
    /**
     * Reparsed on every read. A null or blank string gives an empty list.
     */
    val authorList: List<Author>
        get() = if (!authors.isNullOrBlank()) GsonUtils.parseList(authors, Author::class.java) else emptyList()
}
