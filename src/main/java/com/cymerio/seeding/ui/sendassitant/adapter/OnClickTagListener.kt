/*
 * Callbacks for a tap on a tag group or on a single tagged user.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import com.cymerio.seeding.ui.sendassitant.model.TagGroup
import com.cymerio.seeding.ui.sendassitant.model.TagUsers

interface OnClickTagListener {
    fun onTagGroupClick(group: TagGroup)
    fun onTagUserClick(user: TagUsers)
}
