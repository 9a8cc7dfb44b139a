/*
 * Broadcast receiver that forwards system date-change broadcasts to one listener. setListener
 * replaces any earlier listener, and broadcasts that arrive before one is set are dropped.
 */
package com.cymerio.seeding.ui.deadlines.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DateChangedReceiver : BroadcastReceiver() {

    private var listener: DateChangeListener? = null

    fun setListener(listener: DateChangeListener) {
        this.listener = listener
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_DATE_CHANGED == intent?.action) {
            listener?.onDateChanged()
        }
    }
}
