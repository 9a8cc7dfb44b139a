/*
 * Simulates progress over a fixed five seconds on the main thread. start records the time window
 * and schedules a task every 100 ms that reports the elapsed share as a percentage. reset cancels
 * the task and drops the listener.
 */
package com.cymerio.seeding.ui.service

import android.os.Handler
import android.os.Looper
import com.cymerio.framework.log.KLog

class ProgressGenerator {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnProgressListener? = null
    private var reportCount = 0
    private var startTime = 0L
    private var endTime = 0L
    private var progress = 0

    private val progressTask = Runnable {
        val t = (System.currentTimeMillis() - startTime).toFloat()
        // Example: 2,500 ms into the 5,000 ms window gives 50; values are capped at 100, and only
        // increases reach the listener.
        val p = (t * 100f / (endTime - startTime)).coerceAtMost(100f)
        if (p > progress) {
            progress = p.toInt()
            KLog.verbose("sqr", "progressTask $p")
            listener?.onProgress(progress)
        }
        // Ticks stop once 100 is reached.
        if (p < 100) {
            scheduleTick()
        }
    }

    fun reset() {
        handler.removeCallbacksAndMessages(null)
        listener = null
        reportCount = 0
        progress = 0
        startTime = 0L
        endTime = 0L
    }

    fun start(listener: OnProgressListener) {
        this.listener = listener
        reportCount = 0
        progress = 0
        // Clears any earlier run so two tick chains never run at once.
        handler.removeCallbacksAndMessages(null)
        startTime = System.currentTimeMillis()
        endTime = startTime + 5 * 1000L
        scheduleTick()
    }

    private fun scheduleTick() {
        handler.postDelayed(progressTask, 100)
    }
}
