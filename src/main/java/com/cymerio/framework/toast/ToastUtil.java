/*
 * Shows Android toasts with custom layouts, using either a caller-supplied view, an icon-plus-text
 * layout or a text-only layout. Each path that needs a context fills the shared static context
 * from RuntimeInfo.appContext when none was set, so calling setContext first is optional. The icon
 * and text-only toasts are kept in static fields and reused across calls, while the caller-view
 * toast is built new each time. Every toast goes through SafetyToastUtil.hookToast before its view
 * is set. Only showThrottledToast holds back repeats, using lastToastTime.
 */
package com.cymerio.framework.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymerio.framework.R;
import com.cymerio.framework.commonutil.util.SafetyToastUtil;
import com.cymerio.framework.config.RuntimeInfo;

/**
 * Toast
 */

public class ToastUtil {
    /**
     * Shared text-only toast used by both showThrottledToast and showShortToast, so the two can
     * overwrite each other's text.
     */
    public static Toast noImageToast;
    /**
     * Shared icon-plus-text toast built from R.layout.toast_image.
     */
    public static Toast imageToast;
    public static Context context;
    /**
     * Time in ms of the last toast actually shown by showThrottledToast; starting at 0 means the
     * first call always passes the gap check.
     */
    public static long lastToastTime = 0;

    public static void setContext(Context context) {
        ToastUtil.context = context;
    }

    /**
     * Resolves the text through RuntimeInfo.appContext rather than the stored context, then shows
     * it long and centred with no offset.
     */
    public static void showIconToast(int resId, int iconResId) {
        ToastUtil.showCustomToast(RuntimeInfo.appContext.getResources().getString(resId), iconResId, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    /**
     * 根据文本ID显示防抖提示
     */
    public static void showToast(int contentResId) {
        showThrottledToast(contentResId, Toast.LENGTH_LONG);
    }

    /**
     * 显示自定义提示
     *
     * @param duration 显示时长
     * @param gravity  {@link Gravity}
     * @param xOffset  X轴偏移量
     * @param yOffset  Y轴偏移量
     */
    /**
     * Shows the caller's own view as a toast at the given gravity.
     */
    public static void showCustomToast(View view, int gravity, int duration) {
        if (context == null) {
            ToastUtil.setContext(RuntimeInfo.appContext);
        }
        // A new Toast per call, so views passed here never share state with the cached toasts.
        Toast toast = new Toast(context);
        SafetyToastUtil.hookToast(toast);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }

    public static void showCustomToast(String text, int iconResId, int duration, int gravity, int xOffset, int yOffset) {
        // Rebuilds the toast when none exists or when its view has no parent, meaning it is not
        // currently attached; a toast on screen is reused and updated in place.
        if (imageToast == null || (imageToast.getView() != null && imageToast.getView().getParent() == null)) {
            if (context == null) {
                ToastUtil.setContext(RuntimeInfo.appContext);
            }
            imageToast = new Toast(context);
            SafetyToastUtil.hookToast(imageToast);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.toast_image, null);
            imageToast.setView(layout);
        }

        // Text, position, duration and icon are all reapplied on every call, because a reused
        // toast keeps whatever the previous caller set.
        TextView txtToast = imageToast.getView().findViewById(R.id.tv_content);
        txtToast.setText(text);
        imageToast.setGravity(gravity, xOffset, yOffset);
        imageToast.setDuration(duration);
        ImageView iv_icon = imageToast.getView().findViewById(R.id.iv_icon);
        iv_icon.setImageResource(iconResId);
        imageToast.show();
    }


    public static void showThrottledToast(int contentResId, int duration) {
        if (noImageToast == null || (noImageToast.getView() != null && noImageToast.getView().getParent() == null)) {
            if (context == null) {
                ToastUtil.setContext(RuntimeInfo.appContext);
            }
            noImageToast = new Toast(context);
            SafetyToastUtil.hookToast(noImageToast);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.toast_no_image, null);
            noImageToast.setView(layout);
        }
        // Content is updated even when the gap check below then skips showing.
        TextView tempNotice = (TextView) noImageToast.getView().findViewById(R.id.tv_content);
        tempNotice.setText(contentResId);
        noImageToast.setGravity(Gravity.CENTER, 0, 0);
        noImageToast.setDuration(duration);
        long nowTime = System.currentTimeMillis();
        // Window matches the length of the toast: 3500 ms for LONG, 2500 ms otherwise. For
        // example, with LONG and a last show at 10000, a call at 13000 gives a gap of 3000 and is
        // dropped, while one at 13600 shows.
        long delayTime = duration == Toast.LENGTH_LONG ? 3500 : 2500;
        if ((nowTime - lastToastTime) > delayTime) {
            noImageToast.show();
            lastToastTime = nowTime;
        }
    }

    public static void showShortToast(String tip) {
        // Reuses the shared toast whenever one exists, without the parent check the other builders
        // make, and never throttles.
        if (noImageToast == null) {
            if (context == null) {
                ToastUtil.setContext(RuntimeInfo.appContext);
            }
            noImageToast = new Toast(context);
            SafetyToastUtil.hookToast(noImageToast);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.toast_no_image, null);
            noImageToast.setView(layout);
        }
        TextView tempNotice = (TextView) noImageToast.getView().findViewById(R.id.tv_content);
        tempNotice.setText(tip);
        noImageToast.setGravity(Gravity.CENTER, 0, 0);
        noImageToast.setDuration(Toast.LENGTH_SHORT);
        noImageToast.show();
    }
}
