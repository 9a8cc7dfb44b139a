/*
 * A callback with no arguments, run when a clickable text span is tapped.
 */
package com.cymerio.auth.ui.platform

interface OnClickSpanListener {
    fun onClick()
}
