/*
 * Picks the H5 web base URL, dev or production host, and passes it through HostOverride.
 */
package com.cymerio.seeding.http

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.HostOverride

object UriProvider {
    val baseUrl: String
        get() {
            val debug = RuntimeInfo.debug
            if (debug) {
                val uriInt = CommonPref.getInstance().getIntOrDefault("uri_settings", -1)
                // Any stored value except 0 selects the dev host in debug builds, including the
                // unset default of -1.
                if (uriInt != 0) {
                    return HostOverride.apply("https://h5-dev.devshop.example/webh5/#")
                }
            }
            return HostOverride.apply("https://h5.mainshop.example/webh5/#")
        }
}
