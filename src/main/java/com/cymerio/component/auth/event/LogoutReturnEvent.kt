/*
 * An event whose single isLogout flag defaults to false.
 */
package com.cymerio.component.auth.event

data class LogoutReturnEvent(val isLogout: Boolean = false)
