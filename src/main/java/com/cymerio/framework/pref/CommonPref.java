/*
 * Supplies the app-wide preferences store, the file "CommonPref" opened in private mode and
 * created lazily on the first request. instance, getInstanceDefault and getInstance all return the
 * same object. RuntimeInfo.appContext must be set before the first call.
 */
package com.cymerio.framework.pref;

import android.content.SharedPreferences;

import com.cymerio.framework.config.RuntimeInfo;

public class CommonPref extends BaseSharedPref {
    public static CommonPref instance;

    public CommonPref(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    public static CommonPref instance() {
        return getInstance();
    }

    public static CommonPref getInstanceDefault() {
        return getInstance();
    }

    public static synchronized CommonPref getInstance() {
        if (instance == null) {
            SharedPreferences sharedPrefs = RuntimeInfo.appContext.getSharedPreferences("CommonPref", 0);
            instance = new CommonPref(sharedPrefs);
        }

        return instance;
    }
}
