/*
 * On API 25 only, wraps a Toast's internal handler so that exceptions thrown while it dispatches
 * messages are logged instead of propagating. hookToast first resolves two private fields by
 * reflection in initFields, caching them in static fields shared by all later calls.
 * replaceHandler then swaps the handler inside the toast's mTN object for a SafeHandler that
 * forwards to the original. Any reflection failure leaves the toast unchanged and is logged.
 */
package com.cymerio.framework.commonutil.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Locale;

public class SafetyToastUtil {

    public static void replaceHandler(Toast toast) throws Exception{
        // Both fields must have been resolved by initFields first; otherwise the toast is left
        // untouched.
        if (handlerField != null && toastTnField != null) {
            Object toastTnObj = toastTnField.get(toast);
            Handler oldHandler = (Handler) handlerField.get(toastTnObj);
            SafeHandler myHandler = new SafeHandler(oldHandler);
            handlerField.set(toastTnObj, myHandler);
            Log.i("SafeToast", "replace SafeHandler Success");
        }else{
            Log.i("SafeToast", "replace SafeHandler Failed!");
        }
    }

    public static Toast hookToast(Toast toast){
        if (!isNougatMr1()) {
            return toast;
        }

        try {
            initFields(toast);
            replaceHandler(toast);
        } catch (Throwable e){
            Log.i("SafeToast", "replace SafeHandler Error! ", e);
        }
        return toast;
    }

    public static void initFields(Toast toast) throws Exception{
        if (toastTnField == null) {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
        }

        // The handler field is looked up from the runtime class of the mTN object, and only once;
        // later toasts reuse the cached Field.
        if (toastTnField != null && handlerField == null) {
            Object toastTnObj = toastTnField.get(toast);
            Class<?> clsTN = toastTnObj.getClass();
            handlerField = clsTN.getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        }
    }

    public static boolean isNougatMr1() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    public static Field toastTnField;
    public static Field handlerField;

    private static class SafeHandler extends Handler {

        public Handler target = null;
        public String callerInfo = "";

        public SafeHandler(Handler target) {
            this.target = target;
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // Records stack frame 6, when the stack is that deep, as class:method(file:line) so
            // dispatch errors are logged with it.
            if (elements.length > 6) {
                final StackTraceElement caller = elements[6];
                callerInfo = String.format(Locale.US, "%s:%s(%s:%d)",
                        caller.getClassName(), caller.getMethodName(),
                        caller.getFileName(), caller.getLineNumber());
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                target.dispatchMessage(msg);
            } catch (Throwable e) {
                Log.e("SafeToast", "SafeToastHandler dispatch Message Error! ### "
                        + this.callerInfo, e);
            }
        }
    }
}
