/*
 * Merges each TaskData with the title, icon and max count looked up by its taskid. It returns the
 * merged items sorted by finish time, and an empty input gives an empty list.
 */
package com.cymerio.qassistant.ui.task.model

fun assembleTaskInfos(taskList: List<TaskData>, mutableTitleMap: Map<Int, String>,
                      mutableIconMap: Map<Int, Int>, mutableMaxNumMap: Map<Int, Int>): List<AssemblyInfo> {
    val list = ArrayList<AssemblyInfo>()
    var assemblyInfo: AssemblyInfo
    for (index in 0 until taskList.size) {
        assemblyInfo = AssemblyInfo()
        assemblyInfo.sellerid = taskList[index].sellerid
        assemblyInfo.taskid = taskList[index].taskid
        assemblyInfo.num = taskList[index].num
        assemblyInfo.point = taskList[index].point
        assemblyInfo.ulist = taskList[index].ulist
        assemblyInfo.finishTime = taskList[index].finishtime
        // Every taskid must be present in all three maps, because a missing key makes !! throw
        // NullPointerException for the whole call.
        assemblyInfo.taskTitle = mutableTitleMap[taskList[index].taskid]!!
        assemblyInfo.taskIcon = mutableIconMap[taskList[index].taskid]!!
        assemblyInfo.maxNum = mutableMaxNumMap[taskList[index].taskid]!!

        // Task 2001 always counts as finished, at the current time in seconds
        if (taskList[index].taskid == 2001) {
            assemblyInfo.isFinish = true
            // This replaces the finishTime copied from the task above.
            assemblyInfo.finishTime = (System.currentTimeMillis() / 1000).toInt()
        } else {
            assemblyInfo.isFinish = taskList[index].isFinish
        }

        list += assemblyInfo
    }
    // Sorts in ascending order, and equal times keep their input order. For example, finish times
    // 300, 100 and task 2001 come out as 100, 300, 2001.
    return list.sortedWith(object : Comparator<AssemblyInfo> {
        override fun compare(o1: AssemblyInfo, o2: AssemblyInfo): Int {
            return compareValues(o1.finishTime, o2.finishTime)
        }
    })
}
