/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which no registry serves: request()
 * answers, as one Boolean, whether the host has granted every named permission. It shows no
 * system prompt; what the host (or a test, through Robolectric's grantPermissions) has granted
 * is the answer.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import io.reactivex.Observable;

public class RxPermissions {
  private final Context context;

  public RxPermissions(FragmentActivity activity) {
    this.context = activity;
  }

  public RxPermissions(Fragment fragment) {
    this.context = fragment.requireContext();
  }

  public Observable<Boolean> request(String... permissions) {
    return Observable.fromCallable(() -> {
      // No permissions gives true here; RxPermissions throws for an empty list.
      for (String permission : permissions) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
      return true;
    });
  }
}
