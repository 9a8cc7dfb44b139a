/*
 * Downloads a list of URLs into one directory through an okdownload DownloadContext and reports
 * the results through a PublishSubject of DownloadResult. Each download call replaces the running
 * batch on this instance: it errors the old subject, stops the old context, builds a new one and
 * returns the new subject. Per-task callbacks emit progress percentages, and the subject completes
 * once completedCount reaches totalCount.
 */
package com.cymerio.downloader

import com.cymerio.component.dowloader.DownloadResult
import com.cymerio.downloader.listener.createDownloadContextListener
import com.cymerio.downloader.listener.createDownloadListener1
import com.cymerio.framework.log.KLog
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause

import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.subjects.PublishSubject

import java.io.File

class MultiFileDownloader : IMultiFileDownloader {
    /**
     * Null when no batch is running. The taskEnd callback compares it with the subject it
     * captured, so it can ignore a batch that was replaced.
     */
    private var subject: PublishSubject<DownloadResult>? = null
    private var totalCount: Int = 0
    private var completedCount: Int = 0
    private var lastContext: DownloadContext? = null
    override fun download(parentDir: File, urls: List<String>): Observable<DownloadResult> {
        // try to cancel previous
        var context: DownloadContext? = null
        //make cancel able
        subject?.run {
            // The previous caller receives this error instead of a silent stop.
            onError(RuntimeException("canceled by new task"))
            subject = null
        }.also {
            subject = PublishSubject.create()
        }
        // This is non-null because the also block has just assigned it.
        val current = subject!!

        lastContext?.stop()
        context = createDownloadContext(parentDir, urls)
        lastContext = context
        // Disposal stops only the context captured by this call, not one started by a later call.
        return current.doOnDispose(Action {
            context?.stop()
            KLog.i(TAG, "try cancel download..")
        })
    }

    private fun logTask(task: DownloadTask, msg: String) {
        KLog.i(TAG, "Task: ${task.url} [$msg]")
    }

    private fun logTotalProgress() {
        KLog.i(TAG, "Total Progress: $completedCount/$totalCount)")
    }

    /**
     * 多任务
     */
    private fun createDownloadContext(parentDir: File, urls: List<String>): DownloadContext {
        // 创建任务
        val set = DownloadContext.QueueSet().apply {
            setParentPathFile(parentDir)
            setMinIntervalMillisCallbackProcess(300)
            // Files that are already fully downloaded are passed without being fetched again.
            setPassIfAlreadyCompleted(true)
        }
        val builder = set.commit()
        urls.forEach { builder.bind(it) }
        // The counters are reset per batch and read by taskEnd to decide when the batch completes.
        totalCount = urls.size
        completedCount = 0
        builder.setListener(createDownloadContextListener {
            KLog.i(TAG, "queue end")
        })
        // Captured so that this batch's callbacks can detect a subject replaced by a later
        // download call.
        val batch = subject
        val context = builder.build()
        context?.run {
            // Progress percent example: cur 150 of total 600 gives 25; a total of zero or less
            // gives 0.
            val listener = createDownloadListener1(
                    onTaskStart = { task, _ -> logTask(task, "start") },
                    onRetry = { task, _ -> logTask(task, "retry") },
                    onConnected = { task, _, _, _ -> logTask(task, "connected") },
                    onProgress = { task, cur, total ->
                        logTask(task, "progress $cur/$total")
                        val percent = if (total > 0) cur * 100F / total else 0F
                        batch?.onNext(
                                DownloadResult(percent.toInt(), task.url, task.file?.absolutePath
                                        ?: "")
                        )
                    },
                    taskEnd = end@{ task, cause, _, _ ->
                        logTask(task, "end $cause")
                        // Ends from a replaced batch are dropped, and so are ends after
                        // completion, because subject is then null.
                        if (subject !== batch) return@end
                        // Only a completed task reports 100; a failed one is logged above.
                        if (cause == EndCause.COMPLETED) {
                            subject?.onNext(
                                    DownloadResult(100, task.url, task.file?.absolutePath
                                            ?: "")
                            )
                        }
                        // Counted for every end cause, so a failed task still lets the batch
                        // finish.
                        completedCount++
                        logTotalProgress()
                        // The batch completes after the last task's own end (the queue's end can
                        // arrive before it); cleared so late callbacks emit nothing.
                        if (completedCount >= totalCount) {
                            subject?.onComplete()
                            subject = null
                        }
                    }
            )
            // In okdownload, false starts the tasks in parallel rather than one after another.
            start(listener, false)
        }
        return context
    }

    companion object {
        const val TAG = "MultiFileDownloader"
    }

}
