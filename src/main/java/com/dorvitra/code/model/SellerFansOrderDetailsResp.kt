/*
 * Holds one page of fan order details with its more-available flag and cursor, and repackages them
 * as a PageResult with the Int cursor widened to Long.
 */
package com.dorvitra.code.model

import androidx.annotation.Keep
import com.cymerio.http.PageResult

@Keep
data class SellerFansOrderDetailsResp(
    val details: List<FansDetail>,
    val hasMore: Boolean,
    val lastCursor: Int
) {
    fun getPage(all:Boolean = false): PageResult<FansDetail> {
        return PageResult(
            hasMore,
            lastCursor.toLong(),
            details,
            all
        )
    }
}
