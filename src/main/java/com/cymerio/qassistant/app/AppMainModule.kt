/*
 * Built-in module that registers two JS bridge share methods, initialises ARouter and adds two
 * OkHttp interceptors to the shared client provider. All of this happens in onCreate; the delayed
 * and terminate hooks do nothing. The JS methods are registered before ARouter starts, and both
 * interceptors are inserted at index 0.
 */
package com.cymerio.qassistant.app

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.api.AppFeature
import com.cymerio.component.IComponentApp
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.howugo.share.ShareGoods
import com.cymerio.howugo.share.ShareWxMp
import com.cymerio.http.AddHeadersInterceptor
import com.cymerio.http.OkHttpClientProvider
import com.cymerio.jsbridge.module.JsMethodManager
import com.cymerio.qassistant.http.WxNeedAuthInterceptor

open class AppMainModule : IComponentApp {

    /**
     * Set from the application's base context at the start of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    private fun initARouter(application: Application) {
      val start = System.currentTimeMillis()
        // ARouter requires debug and log modes to be switched on before init. The elapsed setup
        // time is logged in milliseconds.
        if (RuntimeInfo.debug) {
            ARouter.openDebug()
            ARouter.openLog()
        }
        ARouter.init(application)
        KLog.instance.info(TAG, "initARouter %d", System.currentTimeMillis() - start)
    }


    private fun initAppSubModule() {
        JsMethodManager.instance.addMethod(ShareGoods())
        JsMethodManager.instance.addMethod(ShareWxMp())
    }

    override fun onCreate(context: Application) {
        this.context = context.baseContext

        initAppSubModule()
        initARouter(context)


        OkHttpClientProvider.instance.addInterceptor(0, interceptor = WxNeedAuthInterceptor())

        // The header values are fixed when the interceptor is built, so the feature level is read
        // once here and later changes to it are not sent.
        val addHeadersInterceptor = AddHeadersInterceptor(
            hashMapOf(
                "version" to "2.0.1",
                "os" to "android",
                "features" to AppFeature.instance.getFeatureLevel().toString(),
                "appId" to "10011"
            )
        )
        OkHttpClientProvider.instance.addInterceptor(0, interceptor = addHeadersInterceptor)

    }

    override fun onDelayCreate(context: Application) {

        reportStartUp()


    }


    // Intentionally empty.
    private fun reportStartUp() {
    }

    override fun onTerminate() {

    }

    companion object {
        const val TAG = "AppMainModule"
    }
}
