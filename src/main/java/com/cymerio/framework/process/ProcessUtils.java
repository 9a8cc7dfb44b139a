/*
 * Exposes the current process name by delegating to Utils.getProcessName.
 */
package com.cymerio.framework.process;

import com.cymerio.framework.commonutil.Utils;

public final class ProcessUtils {
  public static String getProcessName() {
    return Utils.getProcessName();
  }
}
