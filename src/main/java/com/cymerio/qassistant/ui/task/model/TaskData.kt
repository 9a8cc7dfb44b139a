/*
 * Describes one task and its customers, with display extras that can be set after creation;
 * helpers read ulist for display.
 */
package com.cymerio.qassistant.ui.task.model

import androidx.annotation.Keep
import com.cymerio.framework.lang.empty

@Keep
data class TaskData(
    /**
     * 执行该任务的商家用户ID
     * */
    val sellerid: String,
    /**
     * 任务ID
     * */
    val taskid: Int,
    /**
     * 任务最后时间(秒)
     * */
    var finishtime: Int = 0,
    val num: Int,
    /**
     * 任务点数
     * */
    val point: Int,
    /**
     * 任务相关顾客列表
     * */
    val ulist: List<TaskUser>,
    var taskTitle: String = String.empty(),
    var taskIcon: Int = -1,
    // 最大允许用户数量
    var maxNum: Int = -1
) {

    /**
     * Returns an empty string when ulist has no users, and otherwise the first user's nick.
     */
    fun getFirstTaskNick(): String {
        return if (ulist.isNotEmpty()) {
            ulist[0].nick
        } else {
            ""
        }
    }

    /**
     * Builds a new list each call with one avatar per user in ulist order; an empty ulist gives an
     * empty list.
     */
    fun getTaskAvatars(): MutableList<String> {
        val avatars = ArrayList<String>()
        if (ulist.isNotEmpty()) {
            for (index in ulist.indices) {
                avatars.add(ulist[index].avatar)
            }
        }
        return avatars
    }

    fun getTaskUsersSize(): Int {
        return ulist.size
    }

    /**
     * Any nonzero finishtime counts as finished, so the default of 0 reads as not finished.
     */
    val isFinish: Boolean
        get() = finishtime != 0
}
