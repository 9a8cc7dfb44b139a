package com.yalantis.ucrop.util;

import android.content.Context;

/** Stand-in for uCrop's ScreenUtils (not served): the member the app calls. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** dp to pixels for the context's display density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
