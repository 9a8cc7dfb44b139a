package com.cymerio.framework.commonutil

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.pref.CommonPref

object Utils {

    /**
     * The name of the running process, or null when the system does not list it.
     */
    @JvmStatic
    fun getProcessName(): String? {
        val manager = RuntimeInfo.appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // Matched by this process's pid, so the result names whichever of the app's processes
        // makes the call.
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    @JvmStatic
    fun getPreferences(): CommonPref = CommonPref.getInstance()
}
