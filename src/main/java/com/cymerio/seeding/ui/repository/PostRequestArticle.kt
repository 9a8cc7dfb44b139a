/*
 * Holds a label, a lastCursor and a pageSize that defaults to 20.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class PostRequestArticle(
    val label: String,
    val lastCursor: Long,
    val pageSize: Int = 20
)
