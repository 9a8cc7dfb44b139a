package com.cymerio.log

import com.cymerio.framework.config.RuntimeInfo
import java.io.File

/**
 * Where the remote-log module keeps its log files on the device.
 */
object LogApp {
    /**
     * The app-private files directory. The tlog folder is only named here and is never created.
     */
    fun app(): String = File(RuntimeInfo.getAppContext().filesDir, "tlog").absolutePath
}
