/*
 * Extension helpers that turn a list of TagUsers into label data: a JSON map from label to user
 * ids, a short title, and per-tag groups merged into an existing TagGroup list. Labels come from
 * each user's tagList, and empty labels are skipped when grouping.
 */
@file:JvmName("ListKt")

package com.cymerio.seeding.utils

import com.cymerio.framework.json.GsonUtils
import com.cymerio.seeding.ui.moments.repository.MomentsToLabel
import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

fun List<TagUsers>.getUserLabel(): String {
    val labelToUserIds = mutableMapOf<String, MutableSet<String>>()
    this.forEach { user ->
        user.tagList.forEach { label ->
            if (label.isNotEmpty()) {
                // add returns a non-null Boolean even for a duplicate id, so the run block fires
                // only when the label has no set yet.
                labelToUserIds[label]?.add(user.id) ?: kotlin.run {
                    labelToUserIds[label] = mutableSetOf(user.id)
                }
            }
        }
    }

    return GsonUtils.toJson(MomentsToLabel(this, labelToUserIds.map {
        it.key to it.value.toList()
    }.toMap()))
}

fun List<TagUsers>.getUserTitle(): String {
    val labelRepeatCount = mutableMapOf<String, Int>()
    this.forEach { user ->
        user.tagList.forEach { label ->
            val tag = labelRepeatCount[label]
            if (tag == null) {
                labelRepeatCount[label] = 1
            } else {
                labelRepeatCount[label] = tag + 1
            }
        }
    }
    // Only labels shared by at least three users appear, most frequent first; for example, counts
    // {a:4, b:3, c:2} give "a,b".
    val groupLabels =
        labelRepeatCount.filter { entry -> entry.value >= 3 }.toList().sortedByDescending { it.second }
            .map { it.first }.filter { it.isNotBlank() }.joinToString(",")
    var title = this.joinToString(",") { it.name }
    if (groupLabels.isNotEmpty()) {
        title = "$groupLabels、$title"
    }
    // Caps the title at 50 characters, cutting through a name if needed.
    return title.substring(0, kotlin.math.min(50, title.length))
}

fun List<TagUsers>.toTagMap(): Map<String, Set<TagUsers>> {
    val tagsMap = mutableMapOf<String, MutableSet<TagUsers>>()
    this.forEach { tagUsers ->
        tagUsers.tagList.forEach { label ->
            if (label.isNotEmpty()) {
                tagsMap[label]?.add(tagUsers) ?: kotlin.run {
                    tagsMap[label] = mutableSetOf(tagUsers)
                }
            }
        }
    }
    return tagsMap
}

fun List<TagGroup>.addTags(map:Map<String,Set<TagUsers>>) : List<TagGroup> {
    val temp = this.toMutableList()

    map.forEach { entry ->
        val group = temp.firstOrNull { it.tagName == entry.key }
        // A matching group is updated in place, so the change is also seen through the receiver
        // list, which holds the same objects.
        if (group != null) {
            val users = group.users.toMutableSet()
            users.addAll(entry.value)
            group.users = users.toList()
            group.count = group.users.size
        } else {
            temp.add(TagGroup(entry.key, entry.value.toList(), entry.value.size))
        }
    }
    return temp.toList()
}

fun List<TagGroup>.addUsers(users:List<TagUsers>) : List<TagGroup> {
    val temp = addTags(users.toTagMap())
    // Every incoming user is also merged into the group for which isAllTag() is true, if the list
    // has one; the set drops duplicates.
    val allTag = temp.firstOrNull { it.isAllTag() }
    if (allTag != null) {
        val allUsers = allTag.users.toMutableSet()
        allUsers.addAll(users)
        allTag.users = allUsers.toList()
        allTag.count = allTag.users.size
    }
    return temp
}
