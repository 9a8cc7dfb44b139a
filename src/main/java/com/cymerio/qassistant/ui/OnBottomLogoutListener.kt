/*
 * Callback that BottomDialogFragment calls on its host activity or parent fragment just before
 * logging the user out.
 */
package com.cymerio.qassistant.ui

interface OnBottomLogoutListener {
    fun onLogout()
}
