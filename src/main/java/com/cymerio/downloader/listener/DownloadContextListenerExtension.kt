/*
 * Adapts Kotlin lambdas into an okdownload DownloadContextListener, routing each task end to the
 * optional onTaskEnd and the queue's end to the required onQueueEnd.
 */
package com.cymerio.downloader.listener

import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadContextListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause

fun createDownloadContextListener(
    onTaskEnd: ((context: DownloadContext, task: DownloadTask, cause: EndCause, e: Exception?, metrics: Int) -> Unit)? = null,
    onQueueEnd: (context: DownloadContext) -> Unit
): DownloadContextListener {
    return object : DownloadContextListener {
        override fun taskEnd(context: DownloadContext, task: DownloadTask, cause: EndCause, realCause: Exception?, remainCount: Int) {
            // The remaining-task count is passed on as the lambda's metrics argument. Without an
            // onTaskEnd, task ends are ignored.
            onTaskEnd?.invoke(context, task, cause, realCause, remainCount)
        }

        override fun queueEnd(context: DownloadContext) {
            onQueueEnd.invoke(context)
        }
    }
}
