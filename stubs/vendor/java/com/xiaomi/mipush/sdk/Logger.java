// Stand-in for the Xiaomi push SDK's Logger: no Maven registry serves it. setLogger keeps the
// app's LoggerInterface; since no Xiaomi push code runs here, nothing is ever logged through it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    private static volatile LoggerInterface logger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }
}
