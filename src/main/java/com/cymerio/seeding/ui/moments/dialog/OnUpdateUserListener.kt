/*
 * Callback that reports a new remark for the user with the given id.
 */
package com.cymerio.seeding.ui.moments.dialog

interface OnUpdateUserListener {
    fun onUserInfoUpdated(id: String, remark: String)
}
