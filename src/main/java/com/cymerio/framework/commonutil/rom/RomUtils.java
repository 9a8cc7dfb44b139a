/*
 * Guesses whether the device is a Samsung from substrings of its model name.
 */
package com.cymerio.framework.commonutil.rom;

import android.os.Build;

public class RomUtils {
    public static String model = Build.MODEL;

    public static boolean isSamsung() {
        return model.contains("SM") || model.contains("Galaxy");
    }
}
