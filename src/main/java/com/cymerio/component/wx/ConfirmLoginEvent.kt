/*
 * Event holding a single isOnline flag, kept by @Keep.
 */
package com.cymerio.component.wx

import androidx.annotation.Keep

@Keep
data class ConfirmLoginEvent(val isOnline: Boolean)
