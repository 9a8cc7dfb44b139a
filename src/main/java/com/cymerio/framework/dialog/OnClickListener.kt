/*
 * Single-method callback, so Kotlin lambdas convert to it; AlertDialog passes itself and 0 or 1.
 */
package com.cymerio.framework.dialog

import android.content.DialogInterface

/**
 * 与Android提供的AlertDialog用法一致
 */
fun interface OnClickListener {
    fun onClick(dialog: DialogInterface, which: Int)
}
