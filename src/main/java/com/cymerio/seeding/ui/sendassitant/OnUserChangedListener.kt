/*
 * Reports changes to the user selection as two separate lists, one of added TagUsers and one of
 * removed TagUsers.
 */
package com.cymerio.seeding.ui.sendassitant

import com.cymerio.seeding.ui.sendassitant.model.TagUsers

/**
 * @Description 用户选择变更监听
 */
interface OnUserChangedListener {
    fun onUsersAdded(users: List<TagUsers>)
    fun onUsersRemoved(users: List<TagUsers>)
}
