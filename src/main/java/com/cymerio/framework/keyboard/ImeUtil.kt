/*
 * Every public method here goes through showSoftInput or one of the two hideSoftInput overloads.
 * The other names are aliases that forward unchanged, so any change to behaviour belongs in those
 * three.
 */
package com.cymerio.framework.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard, for a given view or for whatever has focus in an activity.
 */
object ImeUtil {

    @JvmStatic
    fun showSoftInput(context: Context?, view: View?) {
        // A null context or view makes the call do nothing, so callers can pass views that may not
        // exist yet.
        if (context == null || view == null) return
        // The input method shows the keyboard for the focused view, so focus is requested before
        // the show call.
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideSoftInput(context: Context?, view: View?) {
        // Hiding works through the view's window token. A view that is not attached has no token,
        // and then nothing is hidden.
        if (context == null || view == null) return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Hides the keyboard of the view that has focus in the activity, or of its window.
     */
    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        if (activity == null) return
        // With nothing focused, the decor view's window token still lets the activity's keyboard
        // be hidden.
        val view = activity.currentFocus ?: activity.window?.decorView
        hideSoftInput(activity, view)
    }

    /**
     * The aliases below only forward to showSoftInput or hideSoftInput.
     */
    @JvmStatic
    fun showKeyboard(context: Context?, view: View?) = showSoftInput(context, view)

    @JvmStatic
    fun showSoft(context: Context?, view: View?) = showSoftInput(context, view)

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) = hideSoftInput(context, view)

    @JvmStatic
    fun hideIme(context: Context?, view: View?) = hideSoftInput(context, view)

    @JvmStatic
    fun hideKeyboard(activity: Activity?) = hideSoftInput(activity)

    @JvmStatic
    fun hideSoft(activity: Activity?) = hideSoftInput(activity)

    @JvmStatic
    fun hideSoftKeyboard(activity: Activity?) = hideSoftInput(activity)

    @JvmStatic
    fun hideIme(activity: Activity?) = hideSoftInput(activity)

    @JvmStatic
    fun hideImeForActivity(activity: Activity?) = hideSoftInput(activity)
}
