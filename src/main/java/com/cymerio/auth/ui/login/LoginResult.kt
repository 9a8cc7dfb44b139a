/*
 * Immutable login outcome posted to loginResult, carrying a tip string for display.
 */
package com.cymerio.auth.ui.login

data class LoginResult(
    val isSuccess: Boolean = true,
    val tip: String,
    val isBindWx: Boolean = true,
    val isBindPhone: Boolean = true,
    val signUp: Boolean = false
) {
    val isSignUp: Boolean get() = signUp
}
