/*
 * Shows the regular task list in a RecyclerView and reloads it through the view model on every
 * start; each new list the view model emits rebuilds the adapter. Sticky main-thread EventBus
 * events for task ids 1001 and 1002 switch whether tasks are enabled and whether limited mode is
 * on. Both values are kept in fields so a freshly built adapter gets the last ones. EventBus
 * registration runs from onCreate to onDestroy. After each list arrives, a success dialog may be
 * shown once per saved key.
 */
package com.cymerio.qassistant.ui.task

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.achitecture.BaseFragment
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.adapter.DailyTaskAdapter
import com.cymerio.qassistant.ui.task.dialog.SendSampleSuccessDialog
import com.cymerio.qassistant.ui.task.model.TaskData
import com.cymerio.qassistant.ui.task.model.TaskViewModel
import com.cymerio.qassistant.utils.SystemUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyTaskFragment : BaseFragment() {
    private lateinit var taskViewModel: TaskViewModel
    private lateinit var rvDailyList: RecyclerView
    private var dailyTaskAdapter: DailyTaskAdapter? = null

    // Task id to title string resource
    private val titleResIds = mapOf(
        2001 to 2131689729,
        2002 to 2131689734,
        2003 to 2131689733,
        2004 to 2131689728,
        2005 to 2131689727,
        2006 to 2131689732,
        2007 to 2131689731
    )

    // Task id to icon drawable resource
    private val iconResIds = mapOf(
        2001 to 2131166228,
        2002 to 2131166234,
        2003 to 2131166234,
        2004 to 2131166234,
        2005 to 2131166227,
        2006 to 2131166227,
        2007 to 2131166227
    )

    /**
     * Reward amounts per task id; passed with the title and icon maps to the view model query, all
     * keyed by the same seven ids.
     */
    private val rewardCounts = mapOf(
        2001 to 0,
        2002 to 1,
        2003 to 10,
        2004 to 20,
        2005 to 5,
        2006 to 20,
        2007 to 100
    )

    /**
     * Starts true, so tasks stay enabled until a 1001 event reports otherwise.
     */
    private var firstTaskFinished = true

    // Last 1002 state, reapplied to each new adapter; null until a 1002 event arrives.
    private var limitedModeState: Boolean? = null

    override fun getLayoutId(): Int = 2131427644

    override fun initViewModel() {
        super.initViewModel()
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel::class.java)
        taskViewModel.regularTasks.observe(this, Observer {
            if (it != null) {
                dailyTaskAdapter = DailyTaskAdapter(context!!, it.sortedBy { taskData -> taskData.finishtime }, this)
                rvDailyList.adapter = dailyTaskAdapter
                checkHairRingPopup(it)
                dailyTaskAdapter?.tasksEnabled = firstTaskFinished
                limitedModeState?.let { mode -> dailyTaskAdapter?.limitedMode = mode }
            }
        })
    }

    override fun findViews(rootView: View) {
        rvDailyList = rootView.findViewById(R.id.rv_daily_task)
        rvDailyList.layoutManager = LinearLayoutManager(context)
    }

    // Shows the success dialog once for the highest finished task among 2002-2004
    private fun checkHairRingPopup(tasks: List<TaskData>?) {
        tasks ?: return
        if (tasks.isEmpty()) return
        // Example: 2002 and 2004 finished gives order 2004, 2003, 2002; 2004 is the first
        // finished, so only its key is checked, and the break stops 2002 from ever showing here.
        val leavesTasks = tasks.filter {
            it.taskid == 2002 || it.taskid == 2003 || it.taskid == 2004
        }.sortedByDescending { it.taskid }
        for (task in leavesTasks) {
            if (task.isFinish) {
                if (!SystemUtil.isKeySaved(task.taskid.toString())) {
                    // The key is saved before showing, so the same task id does not show the
                    // dialog again once its key is stored.
                    SystemUtil.saveKey(task.taskid.toString())
                    getDialogManager().show(SendSampleSuccessDialog(context!!, task.taskTitle))
                }
                break
            }
        }
    }

    /**
     * With sticky delivery, the last posted TaskData arrives at registration in onCreate, before
     * any adapter exists, so the fields carry the value until the list loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun growthTakOneFinishStatus(taskData: TaskData) {
        if (!isAdded) return
        if (taskData.taskid == 1001) {
            firstTaskFinished = taskData.isFinish
            dailyTaskAdapter?.tasksEnabled = taskData.isFinish
        } else if (taskData.taskid == 1002) {
            limitedModeState = taskData.isFinish
            dailyTaskAdapter?.limitedMode = taskData.isFinish
        }
    }

    fun refreshTaskFragments() = loadTasks()

    private fun loadTasks() {
        taskViewModel.queryRegularTask(titleResIds, iconResIds, rewardCounts)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Results come back through the regularTasks observer, not as a return value.
        loadTasks()
    }
}
