package com.cymerio.component.auth.event

/**
 * Posted after a login; the flags default to true and autoLogin to false.
 */
data class LoginSuccessEvent(
    val uid: Long,
    val isBindWx: Boolean = true,
    val autoLogin: Boolean = false,
    val isBindPhone: Boolean = true,
    val signup: Boolean = true
)
