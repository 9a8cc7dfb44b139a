package com.cymerio.qassistant.ui.task.dialog

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialog
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R

/**
 * Dialog prompting the user to sign in to WeChat again; the button routes to the login screen.
 */
class GoLoginWxDialog(
    context: Context
) : BaseDialog(context) {
    /**
     * Key 1004 is the id the dialog queue keeps this dialog under. Owner id 1000 is no dialog's id,
     * so it is not the queue's parent id (the queue drops a child whose parent is not queued).
     */
    fun getOwnerId() = 1000
    override fun getDialogKey() = 1004

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_go_login_wx)
        val attrs = window?.attributes
        attrs?.run {
            width = (ScreenUtils.getScreenWidth().toDouble() * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = attrs

        findViewById<TextView>(R.id.btnGoLogin).run {
            setOnClickListener {
                // Dismissed first so the dialog does not remain over the login screen.
                dismiss()
                ARouter.getInstance().build("/wxauth/loginwx").navigation()
            }
        }
    }

    companion object {
        fun create(
            context: Context
        ): GoLoginWxDialog {
            return GoLoginWxDialog(context)
        }
    }
}
