/*
 * Supplies fixed release and test API base hosts by overriding the two IHostProvider host getters.
 */
package com.dorvitra.code

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {

    override fun getReleaseHost(): String = "https://www.primary-host.example/api/"

    override fun getTestHost(): String = "https://www.secondary-host.example/api/"
}
