/*
 * Paged address response; getPageResult maps hasMore to a Boolean, so 1 means more pages and 0 or
 * less means none.
 */
package com.cymerio.address.repository

import androidx.annotation.Keep
import com.cymerio.component.address.model.UserAddress
import com.cymerio.http.PageResult

@Keep
data class UserAddressList(
    val hasMore: Int,
    val lastCursor: Long,
    val data: List<UserAddress>
) {
    fun getPageResult(needCallback: Boolean): PageResult<UserAddress> {
        return PageResult(hasMore > 0, lastCursor, data, needCallback)
    }
}
