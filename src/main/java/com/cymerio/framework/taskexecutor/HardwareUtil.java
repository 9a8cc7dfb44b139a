/*
 * Reports the number of CPU cores and caches it both in static fields and in the common
 * preferences under "CpuCoreCount". The first call reads the stored count. If that count isn't
 * positive, it counts the cpuN entries in sysfs, stores that result and clamps it to at least 1.
 * Later calls return the cached value.
 */
package com.cymerio.framework.taskexecutor;

import android.util.Log;

import com.cymerio.framework.pref.CommonPref;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class HardwareUtil {
    public static boolean initialized;
    public static int cpuCoreCount = 1;

    public HardwareUtil() {
    }

    public static int getCpuCoreCount() {
        if (initialized) {
            return cpuCoreCount;
        } else {
            HardwareUtil.cpuCoreCount = CommonPref.getInstance().getIntOrDefault("CpuCoreCount", -1);
            if (HardwareUtil.cpuCoreCount > 0) {
                HardwareUtil.initialized = true;
                return HardwareUtil.cpuCoreCount;
            } else {
                try {
                    FileFilter cpuFilter = new HardwareUtil.CpuFilter();
                    File dir = new File("/sys/devices/system/cpu/");
                    // With cpu0 to cpu7 present this gives 8. If listFiles returns null, the
                    // exception lands in the catch and leaves the stored value (-1 when absent),
                    // which the clamp below turns into 1.
                    HardwareUtil.cpuCoreCount = dir.listFiles(cpuFilter).length;
                    CommonPref.getInstance().setInt("CpuCoreCount", HardwareUtil.cpuCoreCount);
                } catch (Throwable e) {
                    Log.e("HardwareUtil", "Empty Catch on getCpuCoreCount", e);
                }

                if (cpuCoreCount < 1) {
                    HardwareUtil.cpuCoreCount = 1;
                }

                initialized = true;
                return cpuCoreCount;
            }
        }
    }

    // Accepts the per-core entries (cpu0, cpu1, ...) of the sysfs cpu directory
    private static class CpuFilter implements FileFilter {
        public CpuFilter() {
        }

        @Override
        public boolean accept(File pathname) {
            try {
                // The whole name must match: "cpu3" passes, while "cpufreq" and "cpuidle" do not.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
            } catch (Throwable e) {
                Log.e("HardwareUtil", "Empty Catch on accept", e);
            }

            return false;
        }
    }
}
