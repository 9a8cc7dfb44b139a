/*
 * Runs Runnables off the calling thread on one process-wide pool.
 */
package com.cymerio.framework.taskexecutor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared background executor.
 */
object TaskExecutor {

    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, with no upper
     * limit.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
