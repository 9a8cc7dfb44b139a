/*
 * Shows a non-cancelable dialog with a title and the avatars of the task's users. onCreate sets
 * the layout, sizes the window to 90% of the screen width and sets the title. It then calls
 * showTaskUsers, which fills the avatar row and tip text, or hides that section when there are no
 * users. The back button is the only way to close the dialog.
 */
package com.cymerio.qassistant.ui.task.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.cymerio.achitecture.BaseDialog
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.model.TaskUser
import com.cymerio.ui.widget.ImagesOffsetContainer

class ShoppingSuccessDialog(context: Context, private val accessTitle: String, private val taskUsers: List<TaskUser>?) : BaseDialog(context) {
    companion object {
        fun create(context: Context, accessTitle: String, taskUsers: List<TaskUser>?): ShoppingSuccessDialog {
            return ShoppingSuccessDialog(context, accessTitle, taskUsers)
        }
    }

    override fun getDialogKey() = 1009

    /**
     * Must run after setContentView because it looks up views. It collects each user's avatar URL
     * and formats the tip with the first user's nick and the list size; for example, users A, B
     * and C give A's nick and 3. A null or empty list hides llShoppingFinish instead.
     */
    fun showTaskUsers(taskUsers: List<TaskUser>?) {
        val items = mutableListOf<String>()
        taskUsers?.takeIf { it.isNotEmpty() }?.also {
            it.forEach {
                items.add(it.avatar)
            }
            findViewById<ImagesOffsetContainer>(R.id.iconShoppingHead).setImageUrls(items)
            findViewById<TextView>(R.id.tvShoppingFnishTip).text = String.format(context.getString(R.string.recommend_shopping_tip), it[0].nick, it.size)
        } ?: kotlin.run {
            findViewById<LinearLayout>(R.id.llShoppingFinish).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shopping_success)
        // Back presses and outside touches are ignored, so the back button is the only way to
        // close.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // 设置宽度
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        if (lp != null) {
            // With a 720 px wide screen, the dialog is 648 px wide.
            lp.width = (ScreenUtils.getScreenWidth() * 0.9).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = lp
        findViewById<TextView>(R.id.tvShoppingFinishTitle).text = accessTitle
        showTaskUsers(taskUsers)
        findViewById<TextView>(R.id.btnShoppingFinishBack).setOnClickListener {
            dismiss()
        }
    }
}
