/*
 * A component app hook that routes the framework's KLog output into TLogService. When
 * RuntimeInfo.enableLog is set, it also configures and starts AliHaAdapter with the tlog plugin.
 * The logger is installed in onCreate whether or not logging is enabled, using a module name read
 * from meta-data. onTerminate and onDelayCreate do nothing.
 */
package com.cymerio.log

import android.app.Application
import android.util.Log

import com.alibaba.ha.adapter.AliHaAdapter
import com.alibaba.ha.adapter.AliHaConfig
import com.alibaba.ha.adapter.Plugin
import com.alibaba.ha.adapter.service.tlog.TLogLevel
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.cymerio.component.IComponentApp
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.ILog
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.cymerio.framework.packages.getVersionName
import com.cymerio.framework.pref.CommonPref

open class RemoteLogApp : IComponentApp {
    /**
     * The stored "last_uid" preference becomes the config's userNick.
     */
    private fun getLastUserId(): String = CommonPref.getInstance().getString("last_uid")

    override fun onCreate(context: Application) {
        // 日志模块
        val LOG_NAME = getMetaData(RuntimeInfo.appContext, "REMOTE_LOG_MODULE_NAME")

        KLog.setLogger(object : ILog {
            // With no args, the format is passed through untouched, so a message such as "50%"
            // never reaches String.format, where a stray % could throw.
            override fun verbose(tag: String, format: String, vararg args: Any?) {
               if(args.isNotEmpty()) {
                   TLogService.logv(LOG_NAME, tag, String.format(format, *args))
               } else {
                   TLogService.logv(LOG_NAME, tag, format)
               }
            }

            override fun debug(tag: String, format: String, vararg args: Any?) {
                if(args.isNotEmpty()) {
                    TLogService.logd(LOG_NAME, tag, String.format(format, *args))
                } else {
                    TLogService.logd(LOG_NAME, tag, format)
                }
            }

            override fun info(tag: String, format: String, vararg args: Any?) {
                if(args.isNotEmpty()) {
                    TLogService.logi(LOG_NAME, tag, String.format(format, *args))
                } else {
                    TLogService.logi(LOG_NAME, tag, format)
                }
            }

            override fun warn(tag: String, format: String, vararg args: Any?) {
                if(args.isNotEmpty()) {
                    TLogService.logw(LOG_NAME, tag, String.format(format, *args))
                } else {
                    TLogService.logw(LOG_NAME, tag, format)
                }
            }

            // The throwable is appended through its toString, which gives its class and message
            // without a stack trace; a null e prints as "null".
            override fun error(tag: String, msg: String, e: Throwable?) {
                TLogService.loge(LOG_NAME, tag, "$msg $e")
            }
        })

        // When enableLog is false, the logger above stays installed, but the service is never
        // configured or started.
        if (RuntimeInfo.enableLog) {
            val config = AliHaConfig()
            config.appKey = getMetaData(context, "ALI_APP_KEY")
            config.appVersion = getVersionName(context) // 版本
            config.appSecret = getMetaData(context, "ALI_APP_SECRET")
            config.channel = getMetaData(context, "REMOTE_LOG_CHANNEL") // 渠道
            config.userNick = getLastUserId() // 获取用户ID
            config.application = context
            config.context = context.applicationContext
            // toBoolean gives true only for "true", ignoring case; any other text gives false.
            config.isAliyunos = getMetaData(context, "REMOTE_LOG_ISALIYUNOS").toBoolean()
            config.rsaPublicKey = getMetaData(context, "ALI_RSA_PUBLIC_KEY")

            // 增加 TLOG 插件
            AliHaAdapter.getInstance().addPlugin(Plugin.tlog)
            // 开启调试
            AliHaAdapter.getInstance().openDebug(RuntimeInfo.debug)
            // 启动服务
            val result = AliHaAdapter.getInstance().start(config)
            Log.i("RemoteLogApp","init result:$result")

            // Debug runs log from DEBUG upward and other runs from INFO upward, and TLogService
            // filters out the levels below.
            TLogService.updateLogLevel(if(RuntimeInfo.debug) TLogLevel.DEBUG else TLogLevel.INFO)
        }
    }

    override fun onTerminate() {

    }

    override fun onDelayCreate(context: Application) {

    }
}
