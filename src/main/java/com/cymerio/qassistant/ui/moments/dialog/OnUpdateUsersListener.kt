/*
 * Callback that FemaleUserDialogFragment uses to hand over its complete current user list.
 */
package com.cymerio.qassistant.ui.moments.dialog

import com.cymerio.qassistant.ui.sendassitant.model.TagUsers

interface OnUpdateUsersListener {
    fun onUsersUpdated(users: List<TagUsers>)
}
