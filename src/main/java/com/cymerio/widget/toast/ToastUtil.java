/*
 * Shows app toasts from static methods and keeps three cached Toast objects: text only, icon plus
 * text, and a view supplied by the caller. Many alias methods only route the call: string messages
 * go to showShort, string resource IDs go to the throttled long toast, and icon requests go to
 * showImageToast. Each builder falls back to RuntimeInfo.appContext when init was never called,
 * and each new Toast is passed to SafetyToastUtil.hookToast. The throttled text path and the
 * custom-view path share lastShowTime, so a toast from one can suppress the other.
 */
package com.cymerio.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.cymerio.framework.commonutil.util.SafetyToastUtil;
import com.cymerio.framework.config.RuntimeInfo;
import com.cymerio.widget.R;

/**
 * 描述：ToastUtil
 */
public class ToastUtil {

    /**
     * Time in epoch milliseconds of the last toast shown by showThrottled or showCustomView.
     */
    public static long lastShowTime;
    public static Toast noImageToast;
    public static Toast imageToast;
    public static Toast customToast;

    public static Context APP;

    public static void init(Context APP) {
        ToastUtil.APP = APP;
    }

    public static void show(int resId) {
        showThrottled(resId, Toast.LENGTH_LONG);
    }

    public static void show(String msg) {
        showShort(msg);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showText(String msg) {
        showShort(msg);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(String msg) {
        showShort(msg);
    }

    public static void showToast(String msg, int imageId) {
        show(msg, imageId);
    }

    public static void showShortToast(String msg) {
        showShort(msg);
    }

    public static void showShortToast(int resId) {
        // Resolves the string here, so this goes to the unthrottled short toast, unlike show(int).
        showShort(RuntimeInfo.appContext.getString(resId));
    }

    public static void showIconToast(int resId, int imageId) {
        show(RuntimeInfo.appContext.getString(resId), imageId);
    }

    public static void showCustomToast(View item, int gravity, int duration) {
        showCustomView(item, gravity, duration);
    }

    public static void show(String msg, int imageId) {
        showImageToast(msg, imageId, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
    }

    public static void showImageToast(String message, @DrawableRes int drawableId, int duration, int position, int offsetX, int offsetY) {
        // Builds a new toast when none exists or when its view has no parent, meaning it is not
        // attached to a window. A toast that is still attached is reused, and its text and icon
        // change in place.
        if (null == imageToast || (imageToast.getView() != null && imageToast.getView().getParent() == null)) {
            if (APP == null) {
                init(RuntimeInfo.appContext);
            }
            imageToast = new Toast(APP);
            SafetyToastUtil.hookToast(imageToast);
            View view = LayoutInflater.from(APP).inflate(R.layout.toast_image, null);
            imageToast.setView(view);
        }
        TextView tv_content = imageToast.getView().findViewById(R.id.tv_content);
        tv_content.setText(message);
        imageToast.setGravity(position, offsetX, offsetY);
        imageToast.setDuration(duration);
        ImageView imageView = imageToast.getView().findViewById(R.id.iv_icon);
        // 设置图标
        imageView.setImageResource(drawableId);
        imageToast.show();
    }

    public static void showThrottled(int resId, int duration) {
        if (null == noImageToast || (noImageToast.getView() != null && noImageToast.getView().getParent() == null)) {
            if (APP == null) {
                init(RuntimeInfo.appContext);
            }
            noImageToast = new Toast(APP);
            SafetyToastUtil.hookToast(noImageToast);
            View view = LayoutInflater.from(APP).inflate(R.layout.toast_no_image, null);
            noImageToast.setView(view);
        }
        TextView tv_content = noImageToast.getView().findViewById(R.id.tv_content);
        // The text, gravity and duration are set even when the throttle below skips show, so a
        // toast still on screen picks up the new text.
        tv_content.setText(resId);
        noImageToast.setGravity(Gravity.CENTER, 0, 0);
        noImageToast.setDuration(duration);
        long thisTime = System.currentTimeMillis();
        long timeGap;
        // Example: a long toast shown at t=0 blocks any further throttled or custom toast until
        // after t=3500 ms; a short duration uses a 2500 ms gap.
        if (duration == Toast.LENGTH_LONG) {
            timeGap = 3500;
        } else {
            timeGap = 2500;
        }
        if (thisTime - lastShowTime > timeGap) {
            noImageToast.show();
            lastShowTime = thisTime;
        }
    }

    public static void showShort(String text) {
        // Only checks for null, so this path keeps a single toast once it exists and is never
        // throttled.
        if (null == noImageToast) {
            if (APP == null) {
                init(RuntimeInfo.appContext);
            }
            noImageToast = new Toast(APP);
            SafetyToastUtil.hookToast(noImageToast);
            View view = LayoutInflater.from(APP).inflate(R.layout.toast_no_image, null);
            noImageToast.setView(view);
        }
        TextView tv_content = noImageToast.getView().findViewById(R.id.tv_content);
        tv_content.setText(text);
        noImageToast.setGravity(Gravity.CENTER, 0, 0);
        noImageToast.setDuration(Toast.LENGTH_SHORT);
        noImageToast.show();
    }

    public static void showCustomView(View item, int gravity, int duration) {
        if (null == customToast) {
            if (APP == null) {
                init(RuntimeInfo.appContext);
            }
            customToast = new Toast(APP);
            SafetyToastUtil.hookToast(customToast);
        }
        // The caller's view replaces the previous one on every call, even when the throttle below
        // skips show.
        customToast.setView(item);
        customToast.setGravity(gravity, 0, 0);
        customToast.setDuration(duration);
        long thisTime = System.currentTimeMillis();
        long timeGap;
        if (duration == Toast.LENGTH_LONG) {
            timeGap = 3500;
        } else {
            timeGap = 2500;
        }
        if (thisTime - lastShowTime > timeGap) {
            customToast.show();
            lastShowTime = thisTime;
        }
    }
}
