/*
 * Holds tokens and openid from an access response; isNewUser() exposes the private newuser flag.
 */
package com.cymerio.auth.service

import androidx.annotation.Keep

@Keep
class WXAccessResponse(
    val accessToken: String,
    val refreshToken: String,
    val openid: String,
    private val newuser: Boolean
) {

    fun isNewUser(): Boolean = newuser
}
