/*
 * Reads a device identifier, IMEI or MEID, using the app context held in RuntimeInfo. On API 29
 * and above the lookups return the ANDROID_ID setting instead. Below that, getDeviceId tries
 * TelephonyManager getters in turn, while getSlotDeviceId reads both SIM slots by an API-specific
 * route and keeps the lexicographically smaller of two non-empty values through pickSmaller. The
 * Safe variants fall back to ANDROID_ID when the lookup throws an Exception.
 */
package com.cymerio.framework.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cymerio.framework.config.RuntimeInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PhoneUtils {
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String deviceIdStr;
        if (Build.VERSION.SDK_INT >= 29) {
            return Settings.System.getString(RuntimeInfo.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyManager = getTelephonyManager();
            deviceIdStr = telephonyManager.getDeviceId();
            // Tries getDeviceId, then getImei and getMeid on API 26 and above, returning the first
            // non-empty value.
            if (!TextUtils.isEmpty(deviceIdStr)) {
                return deviceIdStr;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceIdStr = telephonyManager.getImei();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                    return deviceIdStr;
                }
                deviceIdStr = telephonyManager.getMeid();
                if (!TextUtils.isEmpty(deviceIdStr)) {
                    return deviceIdStr;
                }
            }


        }

        // Reached when every getter gave null or empty, including below API 26 when getDeviceId
        // alone was empty.
        return "";
    }

    public static String getImei() {
        return getSlotDeviceId(true);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) RuntimeInfo.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public static String safeGetDeviceId() {
        return getDeviceIdSafe();
    }

    public static String safeGetIMIE() {
        return getImeiSafe();
    }

    public static String getDeviceIdSafe() {
        try {
            return getDeviceId();
        } catch (Exception e) {
        }
        // Reached only when getDeviceId threw; an empty string returned normally is passed back as
        // is.
        return Settings.System.getString(RuntimeInfo.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("MissingPermission")
    public static String getImeiSafe() {
        try {
            return getImei();
        } catch (Exception e) {
        }
        // As in getDeviceIdSafe, only an Exception from getImei leads here.
        return Settings.System.getString(RuntimeInfo.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }


    @SuppressLint("HardwareIds")
    public static String getSlotDeviceId(boolean imei) {

        if (Build.VERSION.SDK_INT >= 29) {
            return Settings.System.getString(RuntimeInfo.appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        String ret = "";

        TelephonyManager tm = getTelephonyManager();
        if (Build.VERSION.SDK_INT >= 26) {
            if (imei) {
                // API 26 and above offer per-slot getters; slot indexes 0 and 1 are read and the
                // smaller non-empty value kept.
                ret = pickSmaller(tm.getImei(0), tm.getImei(1));
            } else {
                ret = pickSmaller(tm.getMeid(0), tm.getMeid(1));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API >= 21
            // API 21 to 25: the ril system property may list one id per slot, comma separated;
            // with exactly two entries the smaller wins, otherwise the first entry is used.
            // Example: "b,a" gives "a", and "x,y,z" gives "x".
            String rilName = imei ? "ril.gsm.imei" : "ril.cdma.meid";
            String deviceIds = getSystemProperty(rilName);
            if (!TextUtils.isEmpty(deviceIds)) {
                String[] slotIds = deviceIds.split(",");
                if (2 == slotIds.length) {
                    ret = pickSmaller(slotIds[0], slotIds[1]);
                } else {
                    ret = slotIds[0];
                }
            } else {
                // With no property value, falls back to the default getDeviceId plus a reflective
                // getDeviceId(int).
                String deviceId = tm.getDeviceId();

                String deviceId2 = "";
                try {
                    Method method = tm.getClass().getMethod("getDeviceId", int.class);
                    // Reflection errors are printed and leave deviceId2 as an empty string.
                    deviceId2 = (String) method.invoke(tm, imei ? 1 : 2);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                if (imei) {
                    // IMEIs are 15 digits; shorter values are treated as absent. For MEID,
                    // values that are not 14 characters long are dropped instead.
                    if (deviceId != null && deviceId.length() < 15) {
                        deviceId = "";
                    }
                    if (deviceId2 != null && deviceId2.length() < 15) {
                        deviceId2 = "";
                    }
                } else {
                    if (deviceId != null && deviceId.length() != 14) {
                        deviceId = "";
                    }
                    if (deviceId2 != null && deviceId2.length() != 14) {
                        deviceId2 = "";
                    }
                }

                // If both ids were missing or dropped by the length rules, the result is an empty
                // string.
                ret = pickSmaller(deviceId, deviceId2);
            }
        } else {
            // Before API 21 only the single default id is checked, with the same length rules as
            // above.
            String deviceId = tm.getDeviceId();
            if (imei) {
                if (deviceId != null && deviceId.length() >= 15) {
                    ret = deviceId;
                }
            } else {
                if (deviceId != null && deviceId.length() == 14) {
                    ret = deviceId;
                }
            }

        }
        return ret;
    }

    /**
     * Returns the non-empty argument when only one is empty, an empty string when both are,
     * otherwise the smaller by String.compareTo, first on a tie. Example: ("b", "a") gives "a";
     * (null, "a") gives "a".
     */
    public static String pickSmaller(String first, String second) {
        boolean firstEmpty = TextUtils.isEmpty(first);
        boolean secondEmpty = TextUtils.isEmpty(second);
        if (firstEmpty && secondEmpty) {
            return "";
        } else if (firstEmpty || secondEmpty) {
            return firstEmpty ? second : first;
        } else {
            return (first.compareTo(second) <= 0 ? first : second);
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(name, "") by reflection; any failure yields
     * an empty string.
     */
    public static String getSystemProperty(String name) {
        String value;

        try {
            Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
            value = (String) systemPropertyClazz.getMethod("get",
                    new Class<?>[]{String.class, String.class}).invoke(
                    systemPropertyClazz, new Object[]{name, ""});
        } catch (Exception e) {
            value = "";
        }
        return value;
    }
}
