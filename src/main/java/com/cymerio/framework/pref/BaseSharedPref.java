/*
 * Wraps a SharedPreferences store with typed setters that turn ints, longs and booleans into text.
 * Its typed getters fall back to the caller's default when a key is absent, empty or unparsable.
 * Every write goes through putString or remove, which commit synchronously, so each call blocks
 * until the file is written.
 */
package com.cymerio.framework.pref;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cymerio.framework.log.KLog;

// All values are stored as strings and parsed on read
public abstract class BaseSharedPref {
  public final SharedPreferences preferences;

  public BaseSharedPref(SharedPreferences sharedPref) {
    this.preferences = sharedPref;
  }

  public void setString(String key, String value) {
    this.putString(key, value);
  }

  public void put(String key, String value) {
    this.putString(key, value);
  }

  public void set(String key, boolean value) {
    this.setBoolean(key, value);
  }

  public void setInt(String key, int value) {
    this.putString(key, String.valueOf(value));
  }

  public String getString(String key) {
    return this.getRawString(key);
  }

  public void remove(String key) {
    preferences.edit().remove(key).commit();
  }

  public void remove2(String key) {
    this.remove(key);
  }

  public void setBoolean(String key, boolean value) {
    this.putString(key, String.valueOf(value));
  }

  public int getInt(String key) {
    // A missing or malformed value reads as -1, so a stored -1 can't be told apart from an absent
    // key.
    return this.getIntOrDefault(key, -1);
  }

  public int getIntOrDefault(String key, int defaultValue) {
    String str = this.getRawString(key);
    // getRawString returns an empty string for an absent key, so absent and empty values both fall
    // back here without logging.
    if (TextUtils.isEmpty(str)) {
        return defaultValue;
    }
    int i = parseInt(str, defaultValue);
    return i;
  }

  public final int parseInt(String str, int defaultValue) {
    try {
        int i = Integer.parseInt(str);
        return i;
    } catch (NumberFormatException e) {
        // Malformed text, such as "12a" or an out-of-range "3000000000", is logged and replaced by
        // the default.
        KLog.instance.error("BaseSharedPref", "jdoe failed to parse value for value: " + str, e);
        return defaultValue;
    }
  }

  public void setLong(String key, long value) {
    this.putString(key, String.valueOf(value));
  }

  public final String getRawString(String key) {
      return preferences.getString(key, "");
  }

  public long getLongOrDefault(String key, long defaultValue) {
    String str = this.getRawString(key);
    if (TextUtils.isEmpty(str)) {
        return defaultValue;
    }
    try {
        long value = Long.parseLong(str);
        return value;
    } catch (NumberFormatException e) {
        KLog.instance.error("BaseSharedPref", "jdoe failed to parse as long", e);
        return defaultValue;
    }
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String str = this.getRawString(key);
    if (TextUtils.isEmpty(str)) {
        return defaultValue;
    }
    try {
        // parseBoolean does not throw: any text other than "true" in any case, such as "yes",
        // reads as false rather than as the default.
        return Boolean.parseBoolean(str);
    } catch (Exception e) {
        KLog.instance.error("BaseSharedPref", "failed to parse boolean value for key: " + key, e);
        return defaultValue;
    }
  }

  public final void putString(String key, String value) {
      preferences.edit().putString(key, value).commit();
  }

  public boolean contains(String key) {
    // A null or empty key reports false without querying the store.
    return key != null && key.length() != 0 ? preferences.contains(key) : false;
  }
}
