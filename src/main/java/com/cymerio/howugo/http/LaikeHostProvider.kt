/*
 * Returns fixed API base URLs for the release and test environments.
 */
package com.cymerio.howugo.http

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {
  override fun getReleaseHost(): String {
    return "https://www.shop-host.example/api/"
  }

  override fun getTestHost(): String {
    return "https://www.main-host.example/api/"
  }
}
