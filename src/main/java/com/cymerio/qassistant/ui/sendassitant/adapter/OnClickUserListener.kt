/*
 * Reports a change in check state for a single user or for a batch of users at once.
 */
package com.cymerio.qassistant.ui.sendassitant.adapter

import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

interface OnClickUserListener {
    fun onUserChecked(user: TagUsers, checked: Boolean)
    fun onUsersChecked(users: List<TagUsers>, checked: Boolean)
}
