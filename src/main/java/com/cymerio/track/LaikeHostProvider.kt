/*
 * Gives the HTTP layer its API base URL, one for release and one for test.
 */
package com.cymerio.track

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {
    override fun getReleaseHost(): String {
        return "https://www.mall-service.example/api/"
    }

    override fun getTestHost(): String {
        return "https://www.tech-service.example/api/"
    }
}
