/*
 * Callback pair reporting which TagUsers were selected and which were removed, each as a list.
 */
package com.cymerio.qassistant.ui.sendassitant

import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

interface OnUserChangedListener {
    fun onUsersSelected(users: List<TagUsers>)
    fun onUsersRemoved(users: List<TagUsers>)
}
