/*
 * Groups users by tag for a moment. source holds the users, and tagMap maps each tag name to user
 * ids, which are resolved into TagGroup lists on each read.
 */
package com.cymerio.seeding.ui.moments.repository

import androidx.annotation.Keep
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

@Keep
data class MomentsToLabel(val source: List<TagUsers>, val tagMap: Map<String, List<String>>) {
    val tagGroups: List<TagGroup>
        get() {
            val groups = mutableListOf<TagGroup>()
            tagMap.forEach {
                val list = mutableListOf<TagUsers>()
                // Ids with no matching user in source are dropped, so a group's size can be
                // smaller than its id list. A repeated id adds the user twice.
                it.value.forEach { userId ->
                    source.find { it.id == userId }?.let { list.add(it) }
                }
                groups.add(TagGroup(it.key, list, list.size))
            }
            // A group named 全部 holding the whole source is put at index 0, ahead of every tag
            // group.
            groups.add(0, TagGroup("全部", source, source.size))
            return groups
        }
}
