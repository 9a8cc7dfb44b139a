// Stand-in for the Ali HA TLog service's TLogService: no Maven registry serves it. It needs no
// start: each call writes the message to android.util.Log with the caller's tag at the matching
// priority (the module name is not written). Until updateLogLevel is called every message is
// written; after it, messages below the level are dropped. Nothing is uploaded.
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

public final class TLogService {
    private static volatile TLogLevel level;

    private TLogService() {
    }

    public static void updateLogLevel(TLogLevel newLevel) {
        level = newLevel;
    }

    public static void logv(String module, String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void logd(String module, String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logi(String module, String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logw(String module, String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void loge(String module, String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int priority, String tag, String msg) {
        TLogLevel current = level;
        if (current != null && priority < current.priority) {
            return;
        }
        Log.println(priority, tag == null ? "TLog" : tag, msg == null ? "null" : msg);
    }
}
