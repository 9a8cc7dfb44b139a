/*
 * Hooks the auth component into the app lifecycle. Each callback logs. onCreate also rebuilds the
 * shared HTTP client at slot 0 so that it carries the three auth interceptors.
 */
package com.cymerio.auth

import android.app.Application

import com.cymerio.component.IComponentApp
import com.cymerio.framework.log.KLog
import com.cymerio.http.OkHttpClientProvider

class AuthApp : IComponentApp {
    override fun onCreate(context: Application) {
        KLog.instance.info("AuthApp", "onCreate AuthApp")
        initHttpService()
    }

    override fun onDelayCreate(context: Application) {
        KLog.instance.info("AuthApp", "onDelayCreate")
    }

    override fun onTerminate() {
        KLog.instance.info("AuthApp", "onTerminate ")
    }

    private fun initHttpService() {

        val builder = with(OkHttpClientProvider.instance) {
            getClientBuilder(0).apply {
                // OkHttp runs interceptors in the order they are added. PreErrorInterceptor sees
                // each request first, and TokenExpiredInterceptor sees each response first on the
                // way back.
                addInterceptor(PreErrorInterceptor())
                addInterceptor(RefreshTokenInterceptor())
                addInterceptor(TokenExpiredInterceptor())
            }
        }
        val build = builder.build()
        OkHttpClientProvider.instance.setClient(0, build)
    }
}
