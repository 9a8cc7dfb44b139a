/*
 * Follow status reply where status 1 means following and any other value, such as 0, means not
 * following.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep

@Keep
data class FollowStatusResopnse(val status: Int) {

    val isFollowing: Boolean
        get() = status == 1
}
