/*
 * Builds a DownloadListener1 from lambdas, one per callback, so callers supply only the stages
 * they need. The start, retry, connect and progress handlers are optional and are skipped when
 * null. The end handler is required, so every listener built here reports how its task finished.
 */
package com.cymerio.downloader.listener

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

fun createDownloadListener1(
    onTaskStart: ((task: DownloadTask, model: Listener1Assist.Listener1Model) -> Unit)?,
    onRetry: ((task: DownloadTask, cause: ResumeFailedCause) -> Unit)?,
    onConnected: ((task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) -> Unit)?,
    onProgress: ((task: DownloadTask, currentOffset: Long, totalLength: Long) -> Unit)?,
    taskEnd: (task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) -> Unit
): DownloadListener1 {
    // Each override only forwards its arguments unchanged, and any work such as progress math is
    // left to the supplied lambdas.
    return object : DownloadListener1() {
        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
            onTaskStart?.invoke(task, model)
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            onRetry?.invoke(task, cause)
        }

        override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            onConnected?.invoke(task, blockCount, currentOffset, totalLength)
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            onProgress?.invoke(task, currentOffset, totalLength)
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
            // Here taskEnd refers to the captured lambda parameter, not to this override, so the
            // call does not recurse.
            taskEnd.invoke(task, cause, realCause, model)
        }
    }
}
