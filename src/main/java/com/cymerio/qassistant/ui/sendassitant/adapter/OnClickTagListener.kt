/*
 * Callbacks for a tap on a tag group or on a user listed under a tag.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import com.cymerio.qassistant.ui.sendassitant.model.TagGroup
import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

interface OnClickTagListener {
    fun onTagGroupClick(tagGroup: TagGroup)
    fun onTagUserClick(tagUser: TagUsers)
}
