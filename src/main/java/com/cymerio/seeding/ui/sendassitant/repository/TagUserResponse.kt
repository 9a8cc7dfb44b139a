/*
 * One page of tag users plus paging flags, turned into a PageResult2 by getPage.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.cymerio.http.PageResult2
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

@Keep
data class TagUserResponse(
    val hasMore: Int,
    @SerializedName("lastId")
    val lastCursor:String,
    val users: List<TagUsers>
) {
    fun getPage(isRefresh: Boolean): PageResult2<TagUsers> {
        // Only hasMore == 1 maps to true; 0 or any other value gives false.
        return PageResult2(hasMore == 1, lastCursor, users, isRefresh)
    }
}
