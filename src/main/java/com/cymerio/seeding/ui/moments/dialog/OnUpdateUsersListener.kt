/*
 * Callback through which a host receives the complete current list of users.
 */
package com.cymerio.seeding.ui.moments.dialog

import com.cymerio.seeding.ui.sendassitant.model.TagUsers

interface OnUpdateUsersListener {
    fun onUsersUpdated(users: List<TagUsers>)
}
