/*
 * Handler bound to a caller-supplied Looper and tagged with a mutable name that toString reports,
 * e.g. "HandlerEx (io) {}".
 */
package com.cymerio.framework.taskexecutor;

import android.os.Handler;
import android.os.Looper;

public class HandlEx extends Handler {
  public String name;

  public HandlEx(String name, Looper looper) {
    super(looper);
    this.setName(name);
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return "HandlerEx (" + this.name + ") {" + "}";
  }
}
