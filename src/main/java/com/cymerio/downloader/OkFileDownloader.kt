/*
 * Downloads files with OkDownload and reports progress as RxJava streams of DownloadResult, each
 * carrying a percent, the URL and the local path. downloadFile runs one file through a
 * DownloadContext and pushes results into a PublishSubject. downloadTasks enqueues a batch of
 * DownloadTasks whose listener feeds an ObservableEmitter. Each path keeps its latest stream in a
 * field, and starting a new stream fails the previous one with "canceled by new task". Both fields
 * must be set before the download is built, because the builders read them and bind their
 * listeners to that value.
 */
package com.cymerio.downloader

import com.cymerio.component.dowloader.DownloadResult
import com.cymerio.downloader.listener.createDownloadContextListener
import com.cymerio.downloader.listener.createDownloadListener1
import com.cymerio.framework.log.KLog
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.subjects.PublishSubject
import java.io.File

class OkFileDownloader : IFileDownloader {

    /**
     * Emitter of the latest downloadTasks subscription; it is replaced on each subscription and
     * read by createTasks.
     */
    private var emitter: ObservableEmitter<DownloadResult>? = null
    /**
     * Builds one task per (URL, file name) pair in parentDir and enqueues them together. The
     * listener reports to the emitter captured on the next line, so a later subscription that
     * replaces the field does not redirect these callbacks.
     */
    private fun createTasks(parentDir: File, tasks: List<Pair<String, String>>): Array<DownloadTask> {
        val emitter = this.emitter
        if (!parentDir.exists()) parentDir.mkdirs()
        val downloadTasks = tasks.map { pair ->
            with(DownloadTask.Builder(pair.first, parentDir)) {
                setFilename(pair.second)
                // Each file is split over five connections, and an already complete file is
                // fetched again rather than skipped.
                setConnectionCount(5)
                setPassIfAlreadyCompleted(false)
                build()
            }
        }.toTypedArray()
        // URLs of the tasks still running; the stream completes once this is empty
        val taskPaths = tasks.mapTo(mutableListOf()) { pair -> pair.first }
        // An empty batch completes the stream at once and enqueues nothing.
        if (taskPaths.isEmpty()) {
            emitter?.onComplete()
            return downloadTasks
        }
        DownloadTask.enqueue(downloadTasks, object : DownloadListener3() {
            // Every task opens with a 0 percent result, before any progress is reported.
            override fun started(task: DownloadTask) {
                val info = task.info
                KLog.info(TAG, "started ${task.id} ${info?.totalLength}")
                if (emitter?.isDisposed == false) {
                    emitter?.onNext(DownloadResult(0, task.url, task.file?.absolutePath ?: ""))
                }
            }

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
                KLog.info(TAG, "connected ${task.id} $blockCount $currentOffset $totalLength")
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                KLog.info(TAG, "progress ${task.id} percent:${currentOffset}/${totalLength}")
                if (emitter?.isDisposed == false) {
                    // Example: 512 of 2048 bytes gives 25, emitted as 25. An unknown length
                    // (0) reports 0.
                    val percent = if (totalLength > 0) currentOffset * 100 / totalLength else 0L
                    emitter?.onNext(DownloadResult(percent.toInt(), task.url, task.file?.absolutePath ?: ""))
                    // An integer percent is 100 only when currentOffset reaches totalLength,
                    // so a finished task can also be removed here before its completion callback
                    // runs.
                    if (percent == 100L) {
                        taskPaths.remove(task.url)
                        if (taskPaths.isEmpty() && emitter?.isDisposed == false) {
                            KLog.info(TAG, "download tasks progress..")
                            emitter?.onComplete()
                        }
                    }
                }
            }

            override fun completed(task: DownloadTask) {
                KLog.info(TAG, "completed ${task.id}")
                if (emitter?.isDisposed == false) {
                    emitter?.onNext(DownloadResult(100, task.url, task.file?.absolutePath ?: ""))
                    taskPaths.remove(task.url)
                    if (taskPaths.isEmpty()) {
                        KLog.info(TAG, "download tasks complete..")
                        if (emitter?.isDisposed == false) emitter?.onComplete()
                    }
                }
            }

            override fun warn(task: DownloadTask) {
                KLog.info(TAG, "warn ${task.id}")
            }

            override fun canceled(task: DownloadTask) {
                KLog.info(TAG, "canceled ${task.id}")
            }

            // While other tasks are still tracked, a failure is only logged. The stream fails with
            // this exception only when the failing task was the last one left.
            override fun error(task: DownloadTask, e: Exception) {
                KLog.error(TAG, "error ${task.id} ${task.url}", e)
                taskPaths.remove(task.url)
                if (taskPaths.isEmpty()) emitter?.onError(e)
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                KLog.info(TAG, "retry ${task.id} $cause")
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                // DownloadListener3 turns the end cause into the completed, canceled, error or
                // warn call, so dropping this super call would silence those callbacks.
                super.taskEnd(task, cause, realCause, model)
                KLog.info(TAG, "taskEnd $cause")
            }
        })
        return downloadTasks
    }

    private fun logTask(task: DownloadTask, message: String) {
        KLog.info(TAG, "Task: ${task.url} [$message]")
    }

    /**
     * subject and simpleContext hold the stream and context of the running downloadFile call, so
     * the next call can fail and stop them.
     */
    private var subject: PublishSubject<DownloadResult>? = null
    private var simpleContext: DownloadContext? = null
    /**
     * Downloads url as a one-task queue, into saveFile's directory under saveFile's name, and
     * reports into the subject current at call time. A path with no parent fails the !! check.
     */
    fun performSimpleDownload(url: String, saveFile: File): DownloadContext {
        val current = subject
        val parentDir = saveFile.absoluteFile.parentFile!!
        if (!parentDir.exists()) parentDir.mkdirs()
        // Last percent emitted, so the end callback knows whether 100 still has to be sent.
        var lastPercent = -1
        val downloadContext = with(DownloadContext.QueueSet()) {
            setParentPathFile(parentDir)
            // Progress callbacks arrive at most once every 300 ms.
            setMinIntervalMillisCallbackProcess(300)
            setPassIfAlreadyCompleted(false)
            commit()
        }.apply {
            bind(DownloadTask.Builder(url, parentDir).setFilename(saveFile.name))
        }.setListener(createDownloadContextListener(
                onQueueEnd = {
                    KLog.info(TAG, "complete")
                    current?.onComplete()
                    if (subject === current) subject = null
                }
        )).build()
        downloadContext?.start(createDownloadListener1({ task, _ ->
            logTask(task, "start")
        }, { task, _ ->
            logTask(task, "retry")
        }, { task, _, _, _ ->
            logTask(task, "connected")
        }, { task, soFar, total ->
            logTask(task, "progress ${task.url} $soFar/$total")
            // Float percent; an unknown length (0) reports 0.
            val percent = if (total > 0) ((soFar * 100.0f) / total).toInt() else 0
            // With 1500 of 2000 bytes, 150000.0 / 2000 gives 75.
            val downloadResult = DownloadResult(percent, task.url, task.file?.absolutePath ?: "")
            lastPercent = percent
            current?.onNext(downloadResult)

        }, { task, cause, realCause, _ ->
            logTask(task, "end $cause")
            // Progress reports are throttled: a last chunk within the interval is never reported.
            if (cause == EndCause.COMPLETED && lastPercent < 100) {
                current?.onNext(DownloadResult(100, task.url, task.file?.absolutePath ?: ""))
            }
            // Any end other than completion or cancellation fails the stream. A cancel sends no
            // error here and leaves termination to the queue-end callback.
            if (cause != EndCause.COMPLETED && cause != EndCause.CANCELED) {
                current?.onError(realCause ?: IllegalStateException("download ended: $cause"))
                if (subject === current) subject = null
            }
        }), false)
        return downloadContext
    }

    /**
     * The download starts here, before anyone subscribes. PublishSubject is hot, so results
     * emitted before subscription are not delivered.
     */
    override fun downloadFile(url: String, saveFile: File): Observable<DownloadResult> {
        var downloadContext: DownloadContext? = null
        // a running simple download is cancelled by a new one
        simpleContext?.stop()
        subject?.apply {
            onError(RuntimeException("canceled by new task"))
            subject = null
        }
        val current = PublishSubject.create<DownloadResult>()
        // The subject must be set before performSimpleDownload, which reads the field to decide
        // where results go.
        subject = current

        downloadContext = performSimpleDownload(url, saveFile)
        simpleContext = downloadContext

        // Disposing stops the context captured for this call, not whichever context is current
        // later.
        return current.doOnDispose {
            downloadContext?.stop()
            KLog.info(TAG, "try cancel download..")
        }
    }

    /**
     * Nothing starts until subscription. Each subscription fails the earlier live emitter and
     * takes over the field. It then cancels the tasks from a previous subscription to this same
     * Observable and enqueues a fresh batch.
     */
    override fun downloadTasks(parentDir: File, tasks: List<Pair<String, String>>): Observable<DownloadResult> {
        var downloadTasks: Array<DownloadTask>? = null
        return Observable.create(ObservableOnSubscribe<DownloadResult> { it ->
            if (emitter?.isDisposed == false) emitter?.onError(RuntimeException("canceled by new task"))
            // The emitter is stored before createTasks, which reads it to bind the new listener.
            emitter = it
            downloadTasks?.forEach { task -> task.cancel() }
            downloadTasks = createTasks(parentDir, tasks)
        }).doOnDispose(Action {
            // Disposal cancels the tasks of the latest subscription to this Observable.
            downloadTasks?.forEach { it.cancel() }
            KLog.info(TAG, "try cancel download..")
        })
    }

    companion object {
        private const val TAG = "OkFileDownloader"
    }

}
