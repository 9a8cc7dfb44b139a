/*
 * Shows a dialog with a title and the users given at construction. The back key and outside
 * touches cannot close it, so only its back button does. showSuccessUsers either hides the user
 * area or fills it with avatars and a tip naming the first user and the count.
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

class AccessShopSuccessDialog(
    context: Context,
    private val accessTitle: String,
    private val users: List<TaskUser>?
) : BaseDialog(context) {
    override fun getDialogKey() = 1002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_access_shop_finish)
        // setCancelable(false) also blocks the back key, which leaves btnAccessFinishBack as the
        // only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val attrs = window?.attributes
        attrs?.run {
            width = (ScreenUtils.getScreenWidth().toDouble() * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = attrs

        findViewById<TextView>(R.id.tvAccessFinishTitle).run { text = accessTitle }
        showSuccessUsers(users)
        findViewById<TextView>(R.id.btnAccessFinishBack).setOnClickListener {
            dismiss()
        }
    }

    /**
     * A null or empty list hides llAccessFinish and leaves the avatar row and tip untouched.
     * Otherwise avatars are collected in list order, so the first avatar shown belongs to the user
     * named in the tip. Example: three users fill access_shop_tip with users[0].nick and 3.
     */
    fun showSuccessUsers(users: List<TaskUser>?) {
        val urls = mutableListOf<String>()
        if (users.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llAccessFinish).run {
                visibility = View.GONE
            }
        } else {
            users.forEach {
                urls.add(it.avatar)
            }
            findViewById<ImagesOffsetContainer>(R.id.iocAccessHead).run {
                setImageUrls(urls)
            }
            findViewById<TextView>(R.id.tvAccessFinishTip).run {
                text =
                    String.format(
                        context.getString(R.string.access_shop_tip), users[0].nick, users.size
                    )
            }
        }
    }

    companion object {
        fun create(
            context: Context,
            accessTitle: String,
            users: List<TaskUser>?
        ): AccessShopSuccessDialog {
            return AccessShopSuccessDialog(context, accessTitle, users)
        }
    }
}
