/*
 * Loads task lists and recommendation statistics for the task screens and exposes each result as
 * read-only LiveData backed by a private mutable copy. Each query method asks TaskRepository for
 * an RxJava stream, subscribes on the io scheduler, delivers on the main thread and stores the
 * disposable in one shared CompositeDisposable that onCleared releases. The two task queries also
 * pass the fetched list through prepareTaskList, which fills display fields from caller-supplied
 * maps keyed by task id. A failure writes null into the matching LiveData, so observers must treat
 * null as a failed load.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.ui.task.repository.TaskRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class TaskViewModel : ViewModel() {

    private val repository = TaskRepository()
    /**
     * Collects every subscription the query methods make so onCleared can cancel them together;
     * each call adds a new one, so repeated calls run side by side and the last response to arrive
     * wins.
     */
    private val disposables = CompositeDisposable()

    private val onceTasksData = MutableLiveData<List<TaskData>>()
    val onceTasks: LiveData<List<TaskData>> = onceTasksData

    private val regularTasksData = MutableLiveData<List<TaskData>>()
    val regularTasks: LiveData<List<TaskData>> = regularTasksData

    private val reportTaskStateData = MutableLiveData<ReportTaskStateResponse>()
    val reportTaskState: LiveData<ReportTaskStateResponse> = reportTaskStateData

    private val recStatData = MutableLiveData<RecStatReq>()
    val recStat: LiveData<RecStatReq> = recStatData

    private val recTagCountData = MutableLiveData<RecTagCountRes>()
    val recTagCount: LiveData<RecTagCountRes> = recTagCountData


    fun queryRecStat() {
        KLog.info("TaskViewModel", "queryRecStat")
        repository.queryRecStat2()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    recStatData.value = it
                    KLog.info("TaskViewModel", "queryRecStat $it")
                },
                {
                    KLog.error("TaskViewModel", "queryRecStat", it)
                    // Null marks the failed load for observers, and showErrorMsg then reports the
                    // error with qa_err_tip.
                    recStatData.value = null
                    showErrorMsg(it, R.string.qa_err_tip)
                }
            ).let { disposables.add(it) }
    }


    fun queryRecTagCount() {
        KLog.info("TaskViewModel", "queryRecTagCount")
        repository.fetchRecTagCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    recTagCountData.value = it
                    KLog.info("TaskViewModel", "queryRecTagCount ${it.count}")
                },
                {
                    KLog.error("TaskViewModel", "queryRecTagCount", it)
                    recTagCountData.value = null
                    showErrorMsg(it, R.string.qa_err_tip)
                }
            ).let { disposables.add(it) }

    }


    /**
     * clear disposes every pending request so no callback writes LiveData after the ViewModel is
     * gone, while the container itself stays usable.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }


    /**
     * titles, icons and maxNum map a task id to a string resource, an icon Int and a maximum
     * count; each must hold every id the server returns, as prepareTaskList requires.
     */
    fun queryOnceTask(
        titles: Map<Int, Int>,
        icons: Map<Int, Int>,
        maxNum: Map<Int, Int>
    ) {
        KLog.info("TaskViewModel", "queryOnceTask")
        repository.fetchOnceTasks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { prepareTaskList(it, titles, icons, maxNum) }
            .subscribe({
                onceTasksData.value = it
                KLog.info("TaskViewModel", "queryOnceTask ${it.size}")
            }, {
                KLog.error("TaskViewModel", "queryOnceTask", it)
                onceTasksData.value = null
            }).let { disposables.add(it) }
    }

    fun queryRegularTask(
        titles: Map<Int, Int>,
        icons: Map<Int, Int>,
        maxNum: Map<Int, Int>
    ) {
        KLog.info("TaskViewModel", "queryRegularTask")
        repository.fetchRegularTasks()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { prepareTaskList(it, titles, icons, maxNum) }
            .subscribe(
                {
                    regularTasksData.value = it
                    KLog.info("TaskViewModel", "queryRegularTask ${it.size}")
                },
                {
                    KLog.error("TaskViewModel", "queryRegularTask", it)
                    regularTasksData.value = null
                    showErrorMsg(it, R.string.qa_err_tip)
                }
            ).let { disposables.add(it) }
    }

    /**
     * Mutates each TaskData in place and re-emits the same list. A task id missing from any of the
     * three maps makes !! throw NullPointerException, which RxJava routes to the subscriber's
     * error callback, so the LiveData receives null. Example: if titles only holds 2001, a server
     * list that also contains task 3 fails the whole load.
     */
    private fun prepareTaskList(
        taskDataList: List<TaskData>, titles: Map<Int, Int>, icons: Map<Int, Int>, maxNum: Map<Int, Int>
    ): Observable<List<TaskData>> {
        taskDataList.forEach {
            // task 2001 is stamped with the current time in seconds
            if (it.taskid == 2001) {
                // Integer division drops the milliseconds: 1,700,000,000,123 ms becomes
                // 1,700,000,000.
                it.finishtime = (System.currentTimeMillis() / 1000).toInt()
            }
            it.taskTitle = RuntimeInfo.sAppContext.getString(titles[it.taskid]!!)
            it.taskIcon = icons[it.taskid]!!
            it.maxNum = maxNum[it.taskid]!!
        }
        return Observable.just(taskDataList)
    }
}
