/*
 * Implements the task tip service under an ARouter path: it queues the WeChat login dialog on a
 * dialog manager, shows a toast at certain task counts and opens a sample-success dialog. init
 * must run first, because startTipTimer formats its message from the stored context.
 */
package com.cymerio.qassistant.ui.task

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.cymerio.achitecture.DialogOrderManager
import com.cymerio.component.task.ITaskTipServer
import com.cymerio.framework.log.KLog
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.dialog.GoLoginWxDialog
import com.cymerio.qassistant.ui.task.dialog.SendSampleSuccessDialog
import com.cymerio.qassistant.utils.SystemUtil
import com.cymerio.widget.toast.ToastUtil

@Route(path = "/task/taskTipServer")
class TaskTipServerImpl: ITaskTipServer{
    private var mContext: Context? =null
    override fun showOrderTip(dialogManager: DialogOrderManager, context: Context?) {
        dialogManager.show(GoLoginWxDialog.create(context!!))
    }

    override fun init(context: Context) {
        this.mContext = context
        KLog.info("TaskTipServerImpl","init taskServer")
    }

    override fun startTipTimer() {
        var taskCount = SystemUtil.getTaskCount()
        // Only counts of exactly 1, 10 or 20 produce a toast; e.g. a count of 10 is formatted into
        // pyq_set_num_tip, while 11 shows nothing.
        if (taskCount == 1 || taskCount == 10 || taskCount == 20){
            val  message = String.format(mContext?.getString(R.string.pyq_set_num_tip)!!,taskCount)
            ToastUtil.showToast(message, R.drawable.anim_tip)
        }
    }

    override fun stopTipTimer() {
        SystemUtil.resetTimer()
    }

    override fun showTipMessage(context: Context?,title:String) {
        SendSampleSuccessDialog(context!!,title).show()
    }

    override fun hideTip() {
        SystemUtil.hideTip()
    }
}
