// Stand-in for the Umeng analytics SDK's MobclickAgent: no Maven registry serves it. It keeps
// the page-collection mode and crash-capture switch the app sets and echoes each reported event
// to android.util.Log (tag "MobclickAgent"); nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {
    /** How pages are collected; the app only uses AUTO. */
    public enum PageMode {
        AUTO
    }

    private static final String TAG = "MobclickAgent";

    private static volatile PageMode pageMode;
    private static volatile boolean catchUncaughtExceptions = true;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        // Only stored: no crash handler is installed, unlike the Umeng SDK.
        catchUncaughtExceptions = enabled;
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        Log.d(TAG, "onEventObject " + eventId + " " + values);
    }
}
