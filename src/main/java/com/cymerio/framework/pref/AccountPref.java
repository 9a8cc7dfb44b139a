/*
 * Gives preference access scoped to one account and caches only the most recently requested one.
 * getInstance, which of delegates to, reuses the cached object while the id matches. Otherwise it
 * opens that account's store and replaces the cache, so older references keep the previous
 * account.
 */
package com.cymerio.framework.pref;

import android.content.SharedPreferences;

import com.cymerio.framework.config.RuntimeInfo;

public class AccountPref extends BaseSharedPref {
  public static AccountPref instance;
  public final long accountId;

  public AccountPref(SharedPreferences sharedPreferences, long accountId) {
    super(sharedPreferences);
    this.accountId = accountId;
  }

  public static AccountPref of(long id) {
    return getInstance(id);
  }

  public static synchronized AccountPref getInstance(long id) {
    String name;
    SharedPreferences sharedPrefs;
    // Each account gets its own preferences file, named after the account id
    if (instance == null || instance.accountId != id) {
      name = String.valueOf(id);
      // Mode 0 is private mode; for example, id 42 opens the file "42".
      sharedPrefs = RuntimeInfo.appContext.getSharedPreferences(name, 0);
      instance = new AccountPref(sharedPrefs, id);
    }
    return instance;
  }
}
