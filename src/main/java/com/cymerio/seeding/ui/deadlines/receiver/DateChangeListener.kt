/*
 * Callback that DateChangedReceiver invokes when the system date changes.
 */
package com.cymerio.seeding.ui.deadlines.receiver

interface DateChangeListener {
    fun onDateChanged()
}
