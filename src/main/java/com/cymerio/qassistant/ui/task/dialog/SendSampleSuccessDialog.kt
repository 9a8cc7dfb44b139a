/*
 * Shows a success dialog after a sample is sent, displaying the task title; the dialog cannot be
 * cancelled, so one of its two buttons must close it. Both buttons route to "/app/main" with tab 0
 * and the reload flag set, then dismiss the dialog. The second button also calls openWx. The
 * dialog reports key 1002 and priority 2 to BaseDialog.
 */
package com.cymerio.qassistant.ui.task.dialog

import android.content.Context
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialog
import com.cymerio.framework.packages.openWx
import com.cymerio.qassistant.R

//发货成功
class SendSampleSuccessDialog(context: Context, private val taskTitle:String) : BaseDialog(context) {

    companion object {}

    override fun initView() {
        super.initView()
        // The main route is opened before dismissing, so the dialog is closed only after
        // navigation has been requested.
        findViewById<TextView>(R.id.taskListBtn).setOnClickListener {
            ARouter.getInstance().build("/app/main")
                    .withInt("key_tab", 0)
                    .withBoolean("key_reload", true)
                    .navigation()
            this.dismiss()
        }
        findViewById<TextView>(R.id.wxViewBtn).setOnClickListener {
            ARouter.getInstance().build("/app/main")
                .withInt("key_tab", 0)
                .withBoolean("key_reload", true)
                .navigation()
            this.dismiss()
            // openWx uses the clicked view's context, which remains usable after dismiss.
            it.context.openWx()
        }
        findViewById<TextView>(R.id.taskTitleTv).text = taskTitle
        // 不允许通过返回按钮和按钮外部区域关闭
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_send_sample_success
    }

    // Like GoLoginWxDialog's owner id, flag 1000 is no dialog's id and so not the queue's parent id.
    fun getDialogFlag(): Int {
        return 1000
    }

    override fun getDialogKey(): Int {
        return 1002
    }

    override fun getPriority(): Int {
        return 2
    }
}
