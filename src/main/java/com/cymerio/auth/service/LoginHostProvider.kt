/*
 * Supplies the release and test base URLs for the login API. Both end with a slash, so relative
 * paths such as auth/login resolve beneath them.
 */
package com.cymerio.auth.service

import com.cymerio.http.IHostProvider

class LoginHostProvider : IHostProvider() {
    override fun getReleaseHost(): String = "https://www.market.example/api/"

    override fun getTestHost(): String = "https://www.backend.example/api/"
}
