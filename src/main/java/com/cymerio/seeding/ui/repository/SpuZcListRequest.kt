/*
 * Body of the paged material-list request, defaulting to 20 items per page and selfMore 1.
 */
package com.cymerio.seeding.ui.repository

import androidx.annotation.Keep

@Keep
data class SpuZcListRequest(
    val spuId: String,
    val label: String,
    val lastCursor: String,
    val pageSize: Int = 20,
    val selfMore: Int = 1
)
