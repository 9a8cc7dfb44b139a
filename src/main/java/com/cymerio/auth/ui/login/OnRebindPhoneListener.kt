/*
 * Single-method callback named for rebinding a phone, taking no arguments.
 */
package com.cymerio.auth.ui.login

interface OnRebindPhoneListener {
    fun onRebindPhone()
}
