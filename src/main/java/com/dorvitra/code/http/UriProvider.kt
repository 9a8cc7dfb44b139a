/*
 * Builds the H5 base URL and passes it through HostOverride. Debug builds use the dev host unless
 * the uri_settings preference is exactly 0, and a missing preference reads as -1.
 */
package com.dorvitra.code.http

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.HostOverride

object UriProvider {

    fun getH5BaseUrl(): String {
        val host = if (RuntimeInfo.debug
            && CommonPref.getInstance().getIntOrDefault("uri_settings", -1) != 0
        ) {
            "https://h5-dev.shop.example/webh5/#"
        } else {
            "https://h5.shop.example/webh5/#"
        }
        return HostOverride.apply(host)
    }
}
