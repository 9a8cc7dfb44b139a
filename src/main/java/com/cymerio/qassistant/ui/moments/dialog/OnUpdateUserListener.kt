/*
 * Callback that receives a selected value and a total value, both as strings.
 */
package com.cymerio.qassistant.ui.moments.dialog

interface OnUpdateUserListener {
    fun onUserUpdated(selected: String, total: String)
}
