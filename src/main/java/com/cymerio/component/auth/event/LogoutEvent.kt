/*
 * An event that carries the id of the user who logged out.
 */
package com.cymerio.component.auth.event

data class LogoutEvent(val uid: Long)
