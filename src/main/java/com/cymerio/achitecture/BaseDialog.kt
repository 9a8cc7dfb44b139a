/*
 * Plain Dialog with the CustomBgDialog style that implements IPriorityDialog, so it can pass
 * through the same order queue as dialog fragments. onCreate optionally inflates a layout and then
 * sizes the window to 85% of the screen width with wrap-content height.
 */
package com.cymerio.achitecture

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.lang.empty
import com.cymerio.ui.R

open class BaseDialog(context: Context) : Dialog(context, R.style.CustomBgDialog), IPriorityDialog {

    override fun setOnDismiss(callback: OnDialogDismissListener) {
        // setOnDismissListener keeps a single listener, so a later call replaces the earlier
        // callback.
        setOnDismissListener {
            callback.onDismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 means the subclass sets its own content, and then onAfterSetContentView
        // and initView are not called.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
            onAfterSetContentView()
            initView()
        }
        val dialogWindow = window
        val attributes = dialogWindow?.run {
            attributes?.apply {
                // For example, a 1080 px wide screen gives 1080 × 0.85 = 918 px.
                width = (ScreenUtils.getScreenWidth() * 0.85).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
        window?.attributes = attributes
    }

    protected open fun onAfterSetContentView() {}

    protected open fun initView() {}

    /**
     * The id this dialog is queued under; 0 unless a subclass gives one.
     */
    open fun getDialogKey(): Int = 0

    /**
     * DialogDataSource.add matches on this id, so dialogs with equal ids replace each other in the
     * queue.
     */
    override fun getDialogId(): Int = getDialogKey()

    protected open fun getLayoutId(): Int = 0

    override fun getPriority(): Int = 1

    override fun getParentId(): Int = 0

    override fun getDialogTag(): String = String.empty()

    /**
     * The manager is ignored, because a plain Dialog is shown on its own window.
     */
    override fun show(manager: FragmentManager?) {
        show()
    }
}
