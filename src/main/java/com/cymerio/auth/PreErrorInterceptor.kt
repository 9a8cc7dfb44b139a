/*
 * Checks every outgoing request before it reaches the network. It throws AppHttpException with
 * -400 when no network is available. It throws -401, after asking LoginUtil to refresh, when the
 * token header is empty and the request has not opted out.
 */
package com.cymerio.auth

import com.cymerio.component.auth.LoginUtil
import com.cymerio.framework.commonutil.util.network.NetworkUtil
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.framework.log.KLog
import com.cymerio.http.AppHttpException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

open class PreErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        if (!NetworkUtil.isNetworkAvailable(RuntimeInfo.sAppContext)) {
            KLog.instance.debug("OkHttpInterceptor", "intercept network not available")
            throw AppHttpException(-400, "network error")
        }
        // A request with no X-Auth-Token header yields null and does not match, so only a token
        // equal to String.empty() trips this. Any X-Auth-Ignore header, whatever its value, skips
        // the check.
        if (request.header("X-Auth-Token") == String.empty() && request.header("X-Auth-Ignore") == null) {
            LoginUtil.instance.refresh()
            throw AppHttpException(-401, "token empty")
        }
        return chain.proceed(request)
    }
}
