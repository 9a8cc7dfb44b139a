/*
 * Proceeds with each request, then logs and throws WxNeedAuthException when the response status
 * code is 51005 or 51001; any other response is returned unchanged.
 */
package com.cymerio.qassistant.http

import com.cymerio.framework.log.KLog
import okhttp3.Interceptor
import okhttp3.Response

open class WxNeedAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code() == 51005 || response.code() == 51001) {
            KLog.instance.info("WxNeedAuthInterceptor", "you need bind wx")
            throw WxNeedAuthException("you need bind wx")
        }
        return response
    }
}
