/*
 * Event payload whose isLogout flag, false by default, marks a logout.
 */
package com.cymerio.qassistant.ui

import androidx.annotation.Keep

@Keep
data class LogoutReturnEvent(
    val isLogout: Boolean = false
)
