/*
 * Holds a task merged with its display data, which the UI reads.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
class AssemblyInfo {
    var taskTitle: String = String.empty()
    var taskIcon: Int = -1
    var maxNum: Int = 0
    var taskid: Int = 0
    var num: Int = 0
    var sellerid: String = String.empty()
    var point: Int = 0
    var isFinish: Boolean = false
    var finishTime: Int = 0
    var ulist: List<TaskUser>? = null

    /**
     * Builds a new TaskData on every read and turns a null ulist into an empty list. isFinish is
     * not passed on.
     */
    val taskEvent: TaskData
        get() = TaskData(sellerid, taskid, finishTime, num, point, ulist
                ?: emptyList())
}
