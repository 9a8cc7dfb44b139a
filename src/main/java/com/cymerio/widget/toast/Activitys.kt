/*
 * Kotlin extension and top-level helpers that show a toast from a string resource id or text by
 * calling ToastUtil.showRes or ToastUtil.showText.
 */
package com.cymerio.widget.toast

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.toast(@StringRes resId: Int) {
    ToastUtil.showRes(resId)
}

fun Fragment.toast(@StringRes resId: Int) {
    ToastUtil.showRes(resId)
}

fun Context.toast(msg: String) {
    ToastUtil.showText(msg)
}

fun Fragment.toast(msg: String) {
    ToastUtil.showText(msg)
}

/**
 * The JvmName is needed because an extension such as Context.toast(Int) compiles to a static
 * method with the same JVM signature as this function.
 */
@JvmName("toastOfContext")
fun toast(context: Context?, @StringRes resId: Int) {
    ToastUtil.showRes(resId)
}

@JvmName("toastTextOfContext")
fun toast(context: Context?, msg: String) {
    ToastUtil.showText(msg)
}

@JvmName("toastOfFragment")
fun toast(fragment: Fragment?, @StringRes resId: Int) {
    ToastUtil.showRes(resId)
}

@JvmName("toastTextOfFragment")
fun toast(fragment: Fragment?, msg: String) {
    ToastUtil.showText(msg)
}
