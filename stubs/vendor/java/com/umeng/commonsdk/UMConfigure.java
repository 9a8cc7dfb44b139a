// Stand-in for the Umeng common SDK's UMConfigure: no Maven registry serves it. It keeps the
// settings the app passes in (app key, channel, device type, push secret, log switch) and
// talks to no server. Only the members the app calls exist.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    /** Device type the app passes to init; the value is this stand-in's own. */
    public static final int DEVICE_TYPE_PHONE = 1;

    private static final String TAG = "UMConfigure";

    private static volatile Context appContext;
    private static volatile String appKey;
    private static volatile String channel;
    private static volatile int deviceType;
    private static volatile String pushSecret;
    private static volatile boolean logEnabled;

    private UMConfigure() {
    }

    public static void init(Context context, String appkey, String channelName, int type, String secret) {
        appContext = context == null ? null : context.getApplicationContext();
        appKey = appkey;
        channel = channelName;
        deviceType = type;
        pushSecret = secret;
        if (logEnabled) {
            Log.d(TAG, "init appkey=" + appkey + " channel=" + channelName + " deviceType=" + type);
        }
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
