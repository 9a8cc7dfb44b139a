package com.cymerio.howugo.http

import com.cymerio.http.IHostProvider

class LaikeHostProvider : IHostProvider() {
  /**
   * Primary API host; the alternate host below is a second base URL.
   */
  override fun getApiHost(): String {
    return "https://www.shop-host.example/api/"
  }

  override fun getAlternateApiHost(): String {
    return "https://www.main-host.example/api/"
  }
}
