/*
 * Callback fired by a tapped text span, used to share the QR image.
 */
package com.cymerio.qassistant.ui.wxauth

interface OnClickSpanListener {
    fun onClick()
}
