/*
 * Supplies the fixed base API URLs for the release host and the test host.
 */
package com.cymerio.certify.http

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {
    override fun getReleaseHost(): String {
        return "https://www.main-api.example/api/"
    }

    override fun getTestHost(): String {
        return "https://www.backup-api.example/api/"
    }
}
