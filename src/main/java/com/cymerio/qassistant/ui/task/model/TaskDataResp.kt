/*
 * Wraps the task list carried by a task data response.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep

@Keep
data class TaskDataResp(
    val tlist: List<TaskData>
)
