/*
 * Picks base web and H5 URLs: debug builds use the first host unless the uri_settings preference
 * is 0 (unset reads -1 and keeps it); otherwise the second; HostOverride.apply then processes it.
 */
package com.cymerio.api

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.pref.CommonPref
import com.cymerio.http.HostOverride

object UriProvider {

    fun getHostUrl(): String {
        return HostOverride.apply(if (RuntimeInfo.debug
            && CommonPref.getInstance().getIntOrDefault("uri_settings", -1) != 0
        ) "https://www.devsite.example" else "https://www.appsite.example")
    }

    fun getH5Url(): String {
        return HostOverride.apply(if (RuntimeInfo.debug
            && CommonPref.getInstance().getIntOrDefault("uri_settings", -1) != 0
        ) "https://h5-dev.devsite.example/webh5/#" else "https://h5.appsite.example/webh5/#")
    }

}
