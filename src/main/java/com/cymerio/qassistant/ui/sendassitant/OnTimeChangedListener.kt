/*
 * Callback that receives a new time value, as a Long, when it changes.
 */
package com.cymerio.qassistant.ui.sendassitant

interface OnTimeChangedListener {
    fun onTimeChanged(time: Long)
}
