// Stand-in for the OpenInstall SDK's OpenInstall entry class: no Maven registry serves it. It
// checks the main process and records init for real; getInstall / getWakeUp only keep the
// adapters the app passes, because there is no OpenInstall server to ask. A test hands the data in
// through deliverInstall / deliverWakeUp, which answer each waiting adapter once.
package com.fm.openinstall;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

import java.util.ArrayList;
import java.util.List;

public final class OpenInstall {
    private static final String TAG = "OpenInstall";

    private static final List<AppInstallAdapter> installAdapters = new ArrayList<>();
    private static final List<AppWakeUpAdapter> wakeUpAdapters = new ArrayList<>();
    private static volatile Context appContext;

    private OpenInstall() {
    }

    /** True when this code runs in the application's main process (named after the package). */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        }
        if (processName == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        return context.getPackageName().equals(processName);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.d(TAG, "init " + appContext.getPackageName());
    }

    /** Keeps the adapter until a test hands in the install data. */
    public static void getInstall(AppInstallAdapter adapter) {
        synchronized (installAdapters) {
            installAdapters.add(adapter);
        }
    }

    /** Keeps the adapter until a test hands in the wake-up data of this intent. */
    public static void getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        // The intent is not read: whatever deliverWakeUp hands in reaches every waiting adapter,
        // while the SDK takes the wake-up data from the intent.
        synchronized (wakeUpAdapters) {
            wakeUpAdapters.add(adapter);
        }
    }

    /**
     * Test entry: answers every adapter waiting from getInstall with data, once, on the calling
     * thread. Returns how many adapters were answered.
     */
    public static int deliverInstall(AppData data) {
        List<AppInstallAdapter> waiting;
        synchronized (installAdapters) {
            waiting = new ArrayList<>(installAdapters);
            installAdapters.clear();
        }
        for (AppInstallAdapter adapter : waiting) {
            adapter.onInstall(data);
        }
        return waiting.size();
    }

    /**
     * Test entry: answers every adapter waiting from getWakeUp with data, once, on the calling
     * thread. Returns how many adapters were answered.
     */
    public static int deliverWakeUp(AppData data) {
        List<AppWakeUpAdapter> waiting;
        synchronized (wakeUpAdapters) {
            waiting = new ArrayList<>(wakeUpAdapters);
            wakeUpAdapters.clear();
        }
        for (AppWakeUpAdapter adapter : waiting) {
            adapter.onWakeUp(data);
        }
        return waiting.size();
    }
}
