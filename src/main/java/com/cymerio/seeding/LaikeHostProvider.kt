/*
 * Supplies fixed API base hosts to the HTTP layer, one for release and one for test.
 */
package com.cymerio.seeding

import com.cymerio.http.IHostProvider

class LaikeHostProvider: IHostProvider() {
    override fun getReleaseHost(): String {
        return "https://www.shop-main.example/api/"
    }

    override fun getTestHost(): String {
        return "https://www.shop-backup.example/api/"
    }
}
