/*
 * Shows one growth task at a time from the task view model and reacts to taps on it. onStart and
 * refreshTaskFragments ask the view model for tasks, passing three maps keyed by task id. The
 * onceTasks observer then binds the first unfinished task, or the last task once all are finished,
 * posts the first item over EventBus and may show a one-time success popup. Tapping a task from
 * 1003 to 1006 stores its id in taskId, shows the progress dialog and queries recStat. The recStat
 * observer then dismisses that dialog and uses taskId to pick which dialog to open.
 */
package com.cymerio.qassistant.ui.task

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.dialog.AccessShopDialog
import com.cymerio.qassistant.ui.task.dialog.AccessShopSuccessDialog
import com.cymerio.qassistant.ui.task.dialog.RecommendShoppingDialog
import com.cymerio.qassistant.ui.task.dialog.ShoppingSuccessDialog
import com.cymerio.qassistant.ui.task.model.TaskData
import com.cymerio.qassistant.ui.task.model.TaskViewModel
import com.cymerio.qassistant.utils.SystemUtil
import com.cymerio.ui.dialog.ProgressDialog
import com.cymerio.url.AppUrlCenter
import com.cymerio.widget.toast.TaskToast
import org.greenrobot.eventbus.EventBus

class GrowthTaskFragment : BaseFragment() {

    private lateinit var taskViewModel: TaskViewModel

    private lateinit var growthIcon: ImageView
    private lateinit var growthTitle: TextView
    private lateinit var growthPoint: TextView
    private lateinit var growthProgress: ProgressBar
    private lateinit var growthButton: TextView

    private lateinit var taskProgressDialog: ProgressDialog

    /**
     * Id of the last tapped task from 1003 to 1006, set before queryRecStat so the recStat
     * observer knows which dialog to open; it starts at 0, which matches no branch there.
     */
    private var taskId = 0
    /**
     * 标题
     */
    private var titleMap = mapOf(
            Pair(1001, 2131689938),
            Pair(1002, 2131689943),
            Pair(1003, 2131689942),
            Pair(1004, 2131689937),
            Pair(1005, 2131689936),
            Pair(1006, 2131689941)
    )

    /**
     * icon 图标
     */
    private var iconMap = mapOf(
            Pair(1001, 2131166234),
            Pair(1002, 2131166234),
            Pair(1003, 2131166234),
            Pair(1004, 2131166234),
            Pair(1005, 2131166236),
            Pair(1006, 2131166236)
    )

    /**
     * 积分
     */
    private var pointMap = mapOf(
            Pair(1001, 0),
            Pair(1002, 0),
            Pair(1003, 0),
            Pair(1004, 10),
            Pair(1005, 0),
            Pair(1006, 10)
    )

    /**
     * 拉取成长任务
     */
    private fun requestTasks() {
        // Hands over the three id-keyed maps so the view model can fill in the title, icon and
        // points of each task.
        taskViewModel.queryOnceTask(titleMap, iconMap, pointMap)
    }

    override fun getLayoutId(): Int {
        return 2131427499
    }

    fun refreshTaskFragments() = requestTasks()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog is lateinit, so it must be set before onTaskClick or the recStat observer use
        // it.
        taskProgressDialog = ProgressDialog(context!!)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just the first, so the task list is fetched again each time.
        requestTasks()
    }

    override fun initViewModel() {
        super.initViewModel()
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel::class.java)

        // 成长任务数据
        taskViewModel.onceTasks.observe(this, Observer {
            it?.let {
                // Binding uses a copy sorted by taskid, while the EventBus post and
                // showFinishPopup get the list in the order it was delivered.
                bindTaskList(it.sortedBy { it.taskid })
                if (it.isNotEmpty()) EventBus.getDefault().post(it[0])
                showFinishPopup(it)
            }
        })

        //上报成任务结果
        taskViewModel.reportTaskState.observe(this, Observer {
            it?.let {
                KLog.i("reportResult", it.result.toString(), null)
            }
        })

        taskViewModel.recStat.observe(this, Observer {
            // Dismissed before the null check, so the spinner closes even when the result is null.
            taskProgressDialog.dismiss()
            it?.let {
                // Example: after a tap on 1005, taskId is 1005 and RecommendShoppingDialog gets
                // the string for titleMap[1005]; any other id opens nothing.
                when (taskId) {
                    1003, 1004 -> getDialogManager().show(AccessShopDialog.create(context!!, activity!!, getString(titleMap[taskId]!!), it))
                    1005, 1006 -> getDialogManager().show(RecommendShoppingDialog.create(context!!, getString(titleMap[taskId]!!), it))
                }
            }
        })
    }

    /**
     * 绑定成长任务
     */
    private fun bindTaskList(taskList: List<TaskData>){
        val taskTipServer = ARouter.getInstance().navigation(ITaskTipServer::class.java)
        // Walks the list in order: each finished task rebinds the last list item as done, and the
        // first unfinished task is bound as active and ends the loop. With 1001 finished and 1002
        // open, the card ends on 1002 as active; if every task is finished, it stays on the last
        // item with the button disabled.
        for (task in taskList) {
            if (!task.isFinish) {
                bindTask(task, false)
                break
            } else {
                bindTask(taskList.last(), true)
            }
            // Reached only for finished tasks, because the unfinished branch breaks first; a
            // finished 1002 is also posted on EventBus.
            if (task.taskid == 1002 && task.isFinish) {
                EventBus.getDefault().post(task)
            }
        }
    }

    /**
     * 弹窗显示
     */
    private fun showFinishPopup(tasks: List<TaskData>?) {
        tasks ?: return
        if (tasks.isEmpty()) return
        // Only these four ids get a success popup; sorting puts the highest id first, so 1006 is
        // checked before 1003.
        val list = tasks.filter {
            it.taskid == 1003
                    || it.taskid == 1004
                    || it.taskid == 1005
                    || it.taskid == 1006
        }.sortedByDescending { it.taskid }
        for (taskData in list) {
            // The first finished task in that order ends the scan whether or not its flag was
            // already set, so at most one popup shows per update; the flag keyed by task id keeps
            // each popup to a single showing.
            if (taskData.isFinish) {
                if (!SystemUtil.isFlagSet(taskData.taskid.toString())) {
                    SystemUtil.setFlag(taskData.taskid.toString())
                    showSuccessDialog(taskData)
                }
                return
            }
        }
    }

    private fun showSuccessDialog(taskData: TaskData) {
        when (taskData.taskid) {
            // These two ids show their dialog directly, while 1005 and 1006 go through the dialog
            // manager.
            1003, 1004 -> AccessShopSuccessDialog.create(context!!, taskData.taskTitle, taskData.ulist).show()
            1005, 1006 -> getDialogManager().show(ShoppingSuccessDialog.create(context!!, taskData.taskTitle, taskData.ulist))
        }
    }

    /**
     * 绑定成长任务
     */
    @SuppressLint("SetTextI18n")
    private fun bindTask(taskData: TaskData, isLatest: Boolean) {
        growthIcon.setImageResource(taskData.taskIcon)
        growthTitle.setText(taskData.taskTitle)
        growthPoint.text = "+" +taskData.point //积分
        if (taskData.maxNum == 0) {
            growthProgress.visibility = View.GONE
        } else {
            growthProgress.visibility = View.VISIBLE
            growthProgress.progress = taskData.num
        }
        // The listener is replaced on every bind, so a tap always acts on the task bound last.
        growthButton.setOnClickListener {
            onTaskClick(taskData)
        }

        // When isLatest is true the button is disabled, loses its background and takes grey text.
        if (isLatest) {
            growthButton.isClickable = false
            growthButton.isEnabled = false
            growthButton.background = null
            growthButton.text = getString(2131689694)
            growthButton.setTextColor(Color.parseColor("#ACACAC"))
        } else {
            growthButton.isClickable = true
            growthButton.isEnabled = true
            growthButton.setBackgroundResource(2131166006)
            growthButton.text = getString(2131689913)
            growthButton.setTextColor(resources.getColor(2131034184))
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        growthIcon = view.findViewById(R.id.iv_growing_task_icon)
        growthTitle = view.findViewById(R.id.tv_growing_task_title)
        growthPoint = view.findViewById(R.id.tv_growth_point)
        growthProgress = view.findViewById(R.id.pb_growing_pb)
        growthButton = view.findViewById(R.id.btn_growing_task)
    }

    /**
     * 成长普通任务
     */
    private fun onTaskClick(taskData: TaskData) {
        when (taskData.taskid) {
            1001 -> {
                ARouter.getInstance().build("/moments/samples")
                        .withString("taskContent", taskData.taskTitle)
                        .withInt("taskDrawableLeft", 2131166235)
                        .navigation()
            }

            // Shows a toast with the title, then opens the web bridge with a URL built from the id
            // given by WxBindUtil.
            1002 -> {
                TaskToast.showTopToast(content = taskData.taskTitle, icon = 2131166235)
                ARouter.getInstance().build("/web/jsbridge").withString("url", AppUrlCenter.getRecommendUrl(WxBindUtil.instance.getWxId())).navigation()
            }

            // Only records taskId and starts the query; the dialog is chosen later in the recStat
            // observer.
            1003, 1004, 1005, 1006 -> {
                taskProgressDialog.setMessage(2131690256)
                taskProgressDialog.show()
                taskId = taskData.taskid
                taskViewModel.queryRecStat()
            }
        }
    }

}
