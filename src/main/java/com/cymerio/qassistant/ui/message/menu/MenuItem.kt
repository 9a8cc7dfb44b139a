/*
 * A dropdown entry whose checked flag DropdownMenu.updateSelection rewrites in place.
 */
package com.cymerio.qassistant.ui.message.menu

data class MenuItem<T>(val id: T, val title: String, var checked: Boolean)
