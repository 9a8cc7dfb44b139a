/*
 * Sets up Umeng analytics at component startup and sends the app's statistics to it. onCreate
 * reads the key and secret from manifest metadata and starts the SDK with a fixed channel and
 * phone device type. It then installs an IReporter that passes each event id and string map to
 * MobclickAgent, and finally gives the reporter the last stored user id.
 */
package com.cymerio.report

import android.app.Application
import com.cymerio.component.IComponentApp
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.framework.packages.getMetaData
import com.cymerio.framework.pref.CommonPref
import com.cymerio.framework.statstics.IReporter
import com.cymerio.framework.statstics.StatisticsReporter
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

open class UmengReportApp : IComponentApp {
  override fun onCreate(context: Application) {
    val umengId = context.getMetaData("UMENG_APP_KEY")
    var umengSecret = context.getMetaData("UMENG_APP_SECRET")
    UMConfigure.init(context.applicationContext, umengId, "official", UMConfigure.DEVICE_TYPE_PHONE, umengSecret)
    UMConfigure.setLogEnabled(RuntimeInfo.debug)
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    MobclickAgent.setCatchUncaughtExceptions(false) // 关闭友盟的崩溃处理
    KLog.info("UmengReportApp", "onCreate umeng statistics key=$umengId")
    StatisticsReporter.instance.setReporter(object : IReporter {
      override fun report(eid: String, map: Map<String, String>) {
        // Events are sent with the global app context, not the Application passed to onCreate.
        MobclickAgent.onEventObject(RuntimeInfo.appContext, eid, map)
      }
    })
    StatisticsReporter.instance.setUid(getLastUserId())
  }

  private fun getLastUserId(): String {
    return CommonPref.instance().getString("last_uid")
  }

  override fun onTerminate() {}
  override fun onDelayCreate(context: Application) {}
}
