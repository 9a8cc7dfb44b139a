/*
 * Looks for a token sent back in the X-Auth-Token response header. If it is non-empty, the token
 * goes to the login service's clearToken, and the response passes on unchanged.
 */
package com.cymerio.auth

import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.auth.ILoginService
import com.cymerio.framework.log.KLog

import okhttp3.Interceptor
import okhttp3.Response

open class RefreshTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val proceed = chain.proceed(chain.request())
        proceed.header("X-Auth-Token")?.takeIf { it.isNotEmpty() }?.let {
            // The service is looked up through ARouter on each such response rather than held in a
            // field.
            val service = ARouter.getInstance().navigation(ILoginService::class.java)
            service.clearToken(it)
            KLog.instance.debug("OkHttpInterceptor", "refresh token")
        }
        return proceed
    }
}
