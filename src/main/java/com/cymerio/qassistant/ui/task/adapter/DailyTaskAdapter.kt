/*
 * Binds the daily task list to rows whose action button is styled finished, ready or disabled,
 * based on each task and the tasksEnabled flag. Clicks on task ids 2002 to 2004 request a record
 * stat, and clicks on 2005 to 2007 request a tag count. Both requests go through one TaskViewModel
 * and come back through observers set up in init. Each result closes the shared loading dialog and
 * uses the task remembered at click time to show a toast or dialog, or to open a page on the web
 * bridge route.
 */
package com.cymerio.qassistant.ui.task.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.commonutil.ClickUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.dialog.SendSampleSuccessDialog
import com.cymerio.qassistant.ui.task.model.RecStatReq
import com.cymerio.qassistant.ui.task.model.RecTagCountRes
import com.cymerio.qassistant.ui.task.model.TaskData
import com.cymerio.qassistant.ui.task.model.TaskViewModel
import com.cymerio.qassistant.utils.SystemUtil
import com.cymerio.ui.dialog.ProgressDialog
import com.cymerio.url.AppUrlCenter
import com.cymerio.widget.toast.TaskToast
import com.cymerio.widget.toast.ToastUtil
import java.net.URLEncoder

class DailyTaskAdapter(private val context: Context, private val dailyList: List<TaskData>, owner: LifecycleOwner) : RecyclerView.Adapter<DailyHolder>() {

    /**
     * Task from the last accepted click; the result observers read it, so each click sets it
     * before sending its query.
     */
    private var selectedTask: TaskData? = null
    /**
     * Setting either flag rebinds every row, so the new button state shows at once.
     */
    var tasksEnabled = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var limitedMode = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * One loading dialog shared by all rows; a click shows it and the matching result observer
     * dismisses it.
     */
    private val progressDialog: ProgressDialog
    private val taskViewModel: TaskViewModel = TaskViewModel()

    init {
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage(R.string.loading)
        // The observers live as long as owner; a null stat result only dismisses the dialog.
        taskViewModel.recStat.observe(owner, Observer<RecStatReq?> {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            it?.let {
                handleStatResult(selectedTask!!, it)
            }
        })
        taskViewModel.recTagCount.observe(owner, Observer<RecTagCountRes?> {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
            // A null tag result still opens a page, using the default labels URL.
            openTagWebPage(it)
        })
    }

    override fun getItemCount(): Int {
        return dailyList.size
    }

    /**
     * Same label and background as the ready style, but with white text and no clicks, for
     * unfinished tasks while tasksEnabled is false.
     */
    private fun applyDisabledStyle(tv: TextView) {
        tv.text = this.context.getString(R.string.daily_go)
        tv.setBackgroundResource(R.drawable.bg_task_go)
        tv.setTextColor(Color.WHITE)
        tv.isClickable = false
        tv.isEnabled = false
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_daily_task_row, null)
        return DailyHolder(view)
    }

    private fun applyReadyStyle(tv: TextView) {
        tv.text = this.context.getString(R.string.daily_go)
        tv.setBackgroundResource(R.drawable.bg_task_go)
        tv.setTextColor(context.getResources().getColor(R.color.main_color))
        tv.isClickable = true
        tv.isEnabled = true
    }

    override fun onBindViewHolder(holder: DailyHolder, position: Int) {
        val task = dailyList[position]
        holder.iconView?.setImageResource(task.taskIcon)
        holder.titleView?.text = task.taskTitle
        holder.pointView?.text = "+${task.point}"
        // Holders are recycled, so the old listener is cleared first; otherwise a row could keep
        // another task's click handler.
        holder.actionView?.setOnClickListener(null)
        // A finished task shows the finished style even when tasksEnabled is true.
        if (task.isFinish) {
            applyFinishedStyle(holder.actionView!!)
        } else if (tasksEnabled) {
            applyReadyStyle(holder.actionView!!)
        } else {
            applyDisabledStyle(holder.actionView!!)
        }

        if (task.taskid == 2002
                || task.taskid == 2003
                || task.taskid == 2004) {
            holder.actionView?.setOnClickListener {
                // Clicks within 1500 ms of the previous one are ignored, so a double tap does not
                // send two queries.
                if (!ClickUtils.isFastClick(1500)) {
                    selectedTask = task
                    if (!progressDialog.isShowing) {
                        progressDialog.show()
                    }
                    taskViewModel.queryRecStat()
                }
            }
        }
        if (task.taskid == 2005
                || task.taskid == 2006
                || task.taskid == 2007) {
            holder.actionView?.setOnClickListener {
                if (!ClickUtils.isFastClick(1500)) {
                    selectedTask = task
                    if (!progressDialog.isShowing) {
                        progressDialog.show()
                    }
                    taskViewModel.queryRecTagCount()
                }
            }
            // Runs after the style is applied, so in limited mode these three tasks stay disabled
            // even when they are ready.
            if (limitedMode) {
                holder.actionView?.isEnabled = false
            }
        }
    }


    // Opens the labels page, or a tag/user recommendation page when the result carries one
    private fun openTagWebPage(res: RecTagCountRes?) {
        val taskType = selectedTask?.taskTitle!!
        TaskToast.showTopToast("日常任务", taskType)
        // The labels page is the default URL. With tags, the friend page gets the first tag
        // URL-encoded plus the first user or an empty string; e.g. tag "a b" becomes "a+b". With
        // only users, the tagged page gets the first user.
        var url = AppUrlCenter.getLabelsUrl(WxBindUtil.wxId)
        if (res != null) {
            if (!res.tagArray.isNullOrEmpty()) {
                url = AppUrlCenter.getFriendRecommendUrl(WxBindUtil.wxId, "tag", URLEncoder.encode(res.tagArray[0], "UTF-8"), if (res.userArray.isEmpty()) "" else res.userArray[0])
            } else if (!res.userArray.isNullOrEmpty()) {
                url = AppUrlCenter.getTaggedRecommendUrl(WxBindUtil.wxId, "user", res.userArray[0])
            }
        }
        ARouter.getInstance().build("/web/jsbridge").withString("url", url).navigation()
    }

    private fun handleStatResult(data: TaskData, statReq: RecStatReq) {
        // The confirm count is stored before any check, and success is tested first. With maxNum
        // 3: success 3 opens the success dialog, success 1 with confirm 3 shows task_tip, and
        // success 1 with confirm 2 opens the assistant page.
        SystemUtil.setTaskCount(statReq.confirm)
        if (statReq.success >= data.maxNum) {
            SendSampleSuccessDialog(context ,data.taskTitle).show()
            return
        }
        if (statReq.confirm >= data.maxNum) {
            ToastUtil.showToast(context.getString(R.string.task_tip))
            return
        }
        TaskToast.showTopToast("日常任务", data.taskTitle)
        ARouter.getInstance().build("/web/jsbridge").withString("url",
                AppUrlCenter.getAssistantUrl(WxBindUtil.wxId))
                .navigation()
    }

    /**
     * Removes the background and greys the text, so finished rows look inactive and ignore taps.
     */
    private fun applyFinishedStyle(actionView: TextView) {
        actionView.isClickable = false
        actionView.isEnabled = false
        actionView.background = null
        actionView.text = context.getString(R.string.onTask_finish)
        actionView.setTextColor(Color.parseColor("#ACACAC"))
    }
}
