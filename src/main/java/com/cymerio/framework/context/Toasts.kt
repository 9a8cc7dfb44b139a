/*
 * Short helpers that show a toast from a Context or a Fragment, each passing the message to the
 * toast extension.
 */
package com.cymerio.framework.context

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.cymerio.widget.toast.toast

fun Context.showToast(@StringRes resId: Int) = toast(resId)

/**
 * The Context extension above also compiles to a static showToast(Context, int), so this function
 * needs another JVM name to avoid a clash.
 */
@JvmName("showToastOf")
fun showToast(context: Context, @StringRes resId: Int) = context.toast(resId)

fun Fragment.showToast(@StringRes resId: Int) = toast(resId)

fun Fragment.showToast(msg: String) = toast(msg)

fun Fragment.toastRes(@StringRes resId: Int) = toast(resId)
