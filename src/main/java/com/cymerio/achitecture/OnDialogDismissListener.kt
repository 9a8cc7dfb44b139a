/*
 * Dismiss callback; DialogOrderManager implements it to show the next queued dialog.
 */
package com.cymerio.achitecture

interface OnDialogDismissListener {
    fun onDismiss()
}
