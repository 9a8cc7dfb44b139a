/*
 * Implemented by a parent fragment to learn which bind-tip button was tapped.
 */
package com.cymerio.auth.ui.dialog

interface IBindDialogClickListener {
    fun onNoBindClick()
    fun onGoBindClick()
}
