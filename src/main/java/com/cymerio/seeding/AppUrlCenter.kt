/*
 * Builds web page URLs from whatever base URL UriProvider holds when called.
 */
package com.cymerio.seeding

import com.cymerio.seeding.http.UriProvider

object AppUrlCenter {

    fun getUpgradeExplainUrl(): String{
        return "${UriProvider.baseUrl}/assistant/upgrade-explain"
    }
}
