package com.cymerio.track

import com.cymerio.http.IHostProvider

/**
 * Fixed base URLs for API calls; each one ends with a slash so relative paths can be appended.
 */
class LaikeHostProvider : IHostProvider() {
    override fun primaryHost(): String {
        return "https://www.mall-service.example/api/"
    }

    override fun secondaryHost(): String {
        return "https://www.tech-service.example/api/"
    }
}
