/*
 * An event that carries the logged-in uid and its flags. Each is-prefixed getter returns its
 * constructor value.
 */
package com.cymerio.component.auth.event

data class LoginSuccessEvent(
    val uid: Long,
    val bindWx: Boolean = true,
    val autoLogin: Boolean = false,
    val bindPhone: Boolean = true,
    val signup: Boolean = true
) {
    val isBindWx: Boolean
        get() = bindWx

    val isBindPhone: Boolean
        get() = bindPhone

    val isSignup: Boolean
        get() = signup
}
