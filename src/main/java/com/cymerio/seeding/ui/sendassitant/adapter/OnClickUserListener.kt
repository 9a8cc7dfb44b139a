/*
 * Reports a check-state change for a batch of users or for one user.
 */
package com.cymerio.seeding.ui.sendassitant.adapter

import com.cymerio.seeding.ui.sendassitant.model.TagUsers

interface OnClickUserListener {
    fun onUsersChecked(users: List<TagUsers>, check: Boolean)
    fun onUserChecked(user: TagUsers, check: Boolean)
}
