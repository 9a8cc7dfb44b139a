/*
 * Supplies fixed release and test base API URLs through the two IHostProvider host overrides.
 */
package com.cymerio.qassistant.http

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {
    override fun getReleaseHost(): String {
        return  "https://www.shop-api.example/api/"
    }

    override fun getTestHost(): String {
        return  "https://www.app-api.example/api/"
    }

}
