/*
 * Supplies the release and test base URLs that AccountRepository gets from getHostProvider.
 */
package com.cymerio.user.http

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {
    override fun getReleaseHost(): String = "https://www.app-main.example/api/"

    override fun getTestHost(): String = "https://www.app-backup.example/api/"
}
