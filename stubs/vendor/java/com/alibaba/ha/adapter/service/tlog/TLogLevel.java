// Stand-in for the Ali HA TLog service's TLogLevel: no Maven registry serves it. Each level is the
// lowest android.util.Log priority that TLogService still writes; the app uses DEBUG and INFO.
package com.alibaba.ha.adapter.service.tlog;

import android.util.Log;

public enum TLogLevel {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO);

    final int priority;

    TLogLevel(int priority) {
        this.priority = priority;
    }
}
