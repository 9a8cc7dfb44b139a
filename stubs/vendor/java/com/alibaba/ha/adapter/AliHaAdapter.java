// Stand-in for the Ali HA adapter's AliHaAdapter: no Maven registry serves it. It keeps the added
// plugins and the debug switch; start checks that the config names an application and an app
// key and records it, reporting nothing anywhere. TLogService does not depend on it.
package com.alibaba.ha.adapter;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

public class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();

    private final Set<Plugin> plugins = EnumSet.noneOf(Plugin.class);
    private boolean debug;
    private AliHaConfig config;

    private AliHaAdapter() {
    }

    public static AliHaAdapter getInstance() {
        return INSTANCE;
    }

    public synchronized void addPlugin(Plugin plugin) {
        if (plugin != null) {
            plugins.add(plugin);
        }
    }

    public synchronized void openDebug(boolean enabled) {
        debug = enabled;
    }

    /** True when the config has an application and a non-empty app key; false otherwise. */
    public synchronized boolean start(AliHaConfig startConfig) {
        boolean ok = startConfig != null && startConfig.application != null
                && startConfig.appKey != null && !startConfig.appKey.isEmpty();
        if (ok) {
            config = startConfig;
        }
        if (debug) {
            Log.d("AliHaAdapter", "start " + (ok ? "ok" : "refused") + " plugins=" + plugins);
        }
        return ok;
    }
}
