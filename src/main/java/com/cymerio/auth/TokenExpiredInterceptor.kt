/*
 * Watches responses for HTTP 401. Unless the request carried an X-Auth-Ignore header, it asks
 * LoginUtil to refresh. The 401 response is still returned to the caller unchanged.
 */
package com.cymerio.auth

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.log.KLog

import okhttp3.Interceptor
import okhttp3.Response

open class TokenExpiredInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val res = chain.proceed(req)
        when {
            res.code() == 401 && req.header("X-Auth-Ignore") == null -> {
                LoginUtil.instance.refresh()
                KLog.instance.info("OkHttpInterceptor", "expired token should relogin")
            }
        }
        return res
    }

}
