/*
 * Context helpers for colors, dp-to-pixel conversion, finding the hosting Activity and looking up
 * drawable ids; the alias functions all delegate to getSupportColor or dp2Px.
 */
package com.cymerio.framework.context

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Context.getSupportColor(@ColorRes resId: Int): Int = ContextCompat.getColor(this, resId)

fun Context.getColorCompat(@ColorRes resId: Int): Int = getSupportColor(resId)

/**
 * JvmName keeps these top-level functions from clashing with the extension of the same name, which
 * compiles to the same JVM signature.
 */
@JvmName("getSupportColorOf")
fun getSupportColor(context: Context, @ColorRes resId: Int): Int = context.getSupportColor(resId)

@JvmName("dp2PxOf")
fun dp2Px(context: Context, value: Float): Int = context.dp2Px(value)

/**
 * Adds 0.5 before truncating so the result rounds: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
fun Context.dp2Px(value: Float): Int {
    val scale = this.resources.displayMetrics.density
    return (value * scale + 0.5f).toInt()
}

fun Context.dp2px(value: Float): Int = dp2Px(value)

@JvmName("dp2pxOf")
fun dp2px(context: Context, value: Float): Int = context.dp2Px(value)

fun Context.dpToPx(value: Float): Int = dp2Px(value)

fun Context.dp(value: Float): Int = dp2Px(value)

/**
 * Unwraps ContextWrapper base contexts until an Activity is found; a context that is not a wrapper
 * ends the search with null.
 */
tailrec fun Context.getActivity(): Activity? =
    if (this is ContextWrapper) this as? Activity ?: baseContext.getActivity() else null

/**
 * Returns 0 when no drawable with that name exists in the app's package.
 */
fun Context.getDrawableId(name: String): Int {
    return this.resources.getIdentifier(name, "drawable", this.packageName)
}
