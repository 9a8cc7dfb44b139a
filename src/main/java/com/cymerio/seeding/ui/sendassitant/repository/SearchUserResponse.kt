/*
 * Search result returned by searchTagUsers, carrying the matched tag users together with their tag
 * groups.
 */
package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

@Keep
data class SearchUserResponse(
    val users: List<TagUsers>,
    val tagGroup: List<TagGroup>
)
