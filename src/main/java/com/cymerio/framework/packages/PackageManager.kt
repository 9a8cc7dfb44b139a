/*
 * Reads facts about this app's own package and other installed packages through Android's
 * PackageManager, and launches one fixed external app by explicit component. Most helpers are
 * Context extensions, each paired with a top-level function renamed for Java callers via JvmName
 * that only delegates. isInstall and getVersionName catch NameNotFoundException and fall back to a
 * default. getMeta and getMetaData do not catch it, so a failed lookup reaches their caller.
 */
package com.cymerio.framework.packages

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.cymerio.framework.log.KLog

@JvmName("getMetaDataOf")
fun getMetaData(context: Context, name: String): String = context.getMetaData(name)

/**
 * Returns an empty string when the app has no meta-data bundle or the key is absent; any stored
 * value type is turned into text with toString, e.g. an integer 5 becomes "5".
 */
fun Context.getMetaData(
    name: String
): String = this.packageManager.getApplicationInfo(
    this.packageName,
    PackageManager.GET_META_DATA
).metaData?.get(name)?.toString() ?: ""

fun Context.getMeta(): ApplicationInfo = this.packageManager.getApplicationInfo(
    this.packageName,
    PackageManager.GET_META_DATA
)

/**
 * 是否软件能够调试
 */
fun Context.isDebuggable(): Boolean =
    (ApplicationInfo.FLAG_DEBUGGABLE and this.getMeta().flags) != 0

@JvmName("isDebuggableOf")
fun isDebuggable(context: Context): Boolean = context.isDebuggable()

/**
 * 包是否安装
 */
fun Context.isInstall(
    pkgName: String,
    flags: Int = 0
): Boolean {
    // Stays null when getPackageInfo throws, so the reference check below is true only when the
    // lookup returned an object.
    var packageInfo: PackageInfo? = null
    try {
        packageInfo = packageManager.getPackageInfo(pkgName, flags)
    } catch (e: PackageManager.NameNotFoundException) {
        //can't find package
    }
    return packageInfo !== null
}

@JvmName("getVersionNameOf")
fun getVersionName(context: Context): String = context.getVersionName()

/**
 * 取版本号
 */
fun Context.getVersionName(): String {
    // Default returned when the own-package lookup throws NameNotFoundException.
    var versionName = "1.0.0"
    try {
        val pManager = this.packageManager
        val packageInfo = pManager.getPackageInfo(
            this.packageName,
            PackageManager.GET_META_DATA
        )
        if (packageInfo != null) {
            versionName = packageInfo.versionName
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return versionName
}

/**
 * Returns true only when startActivity returns without throwing; it returns false at once if the
 * fixed package is not installed, and logs and returns false on any exception from the launch.
 */
fun Context.openWx(): Boolean {
    var successful = false
    if (isInstall("com.tencent.mm")) {
        try {
            var intent = Intent()
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK lets startActivity be called from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.component = cmp
            startActivity(intent)
            successful = true;
        } catch (e: java.lang.Exception) {
            KLog.error("openWx", "openWx", e)
        }

    }
    return successful
}
