package com.cymerio.seeding.ui.sendassitant.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.sendassitant.model.TagGroup

/**
 * 标签分组.
 */
@Keep
data class TagResponse(val tagGroup: List<TagGroup>?)
