/*
 * Returns the default display's height or width in pixels, using the app context from RuntimeInfo,
 * or -1 when no WindowManager is available. On API 17 and above getRealSize is used, which reports
 * the full display including system decorations; older levels fall back to getSize.
 */
package com.cymerio.framework.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.cymerio.framework.config.RuntimeInfo;

public final class ScreenUtils {
    public static int getScreenHeight() {
        Context context = RuntimeInfo.appContext;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    /**
     * Same lookup as getScreenHeight, but returns the x size.
     */
    public static int getScreenWidth() {
        Context context = RuntimeInfo.appContext;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }
}
