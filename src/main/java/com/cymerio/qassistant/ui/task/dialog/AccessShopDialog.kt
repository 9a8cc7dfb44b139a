/*
 * Shows a dialog, sized to 90% of the screen width, with a title, four progress rows whose markers
 * come from the counts in a RecStatReq, and a fifth row. onCreate builds the view, turns the
 * counts into four booleans and passes them with the four marker ImageViews to applyStates, which
 * pairs the two lists by index. Every row first dismisses the dialog and then navigates. The first
 * four open the same web route with an assistant URL built from the bound wxId, and the fifth
 * shows a QR code dialog through a routed service.
 */
package com.cymerio.qassistant.ui.task.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialog
import com.cymerio.component.share.IShareQrcodeService
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.model.RecStatReq
import com.cymerio.url.AppUrlCenter

/**
 * activity is kept apart from context because the fifth row needs its supportFragmentManager,
 * which a plain Context does not offer.
 */
class AccessShopDialog(
    context: Context,
    private val activity: FragmentActivity,
    private val accessTitle: String,
    private val recStatReq: RecStatReq
) : BaseDialog(context) {
    override fun getDialogKey() = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_access_shop)
        // The attributes are edited and then assigned back, because assigning is what hands them
        // to the window; with no window nothing changes. Example: a 1080 px wide screen gives a
        // width of 972 px.
        val attrs = window?.attributes
        attrs?.run {
            width = (ScreenUtils.getScreenWidth().toDouble() * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = attrs
        findViewById<TextView>(R.id.tvAccessTitle).run { text = accessTitle }

        // The thresholds are cumulative: success = 12 yields true, true, false for the first three
        // rows. The fourth turns true once recsuccess reaches total, so a total of 0 with
        // recsuccess 0 marks it finished at once.
        applyStates(
            listOf<ImageView>(
                findViewById(R.id.ivAccessFunOne),
                findViewById(R.id.ivAccessFunTwo),
                findViewById(R.id.ivAccessFunThree),
                findViewById(R.id.ivAccessFunFour)
            ),
            listOf(
                recStatReq.success >= 1,
                recStatReq.success >= 10,
                recStatReq.success >= 20,
                recStatReq.recsuccess >= recStatReq.total
            )
        )
        findViewById<RelativeLayout>(R.id.rlAccessFunOne).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rlAccessFunTwo).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rlAccessFunThree).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rlAccessFunFour).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        // The QR code service is looked up when the row is tapped, not when the dialog is built.
        findViewById<RelativeLayout>(R.id.rlAccessFunFive).setOnClickListener {
            dismiss()
            val service =
                ARouter.getInstance().navigation(IShareQrcodeService::class.java)
            service.showQrcodeDialog(activity.supportFragmentManager)
        }

    }

    // Finished steps are disabled and shown with the finished background
    fun applyStates(views: List<View>, states: List<Boolean>) {
        // Both lists are indexed by the size of views. states must hold at least as many entries
        // as views or states[i] throws, and any extra states are ignored.
        for (i in 0 until views.size) {
            views[i].isEnabled = !states[i]
            views[i].setBackgroundResource(if (states[i]) R.drawable.right_edittext else R.drawable.icon_unfinished)
        }
    }

    companion object {
        fun create(
            context: Context,
            activity: FragmentActivity,
            accessTitle: String,
            recStatReq: RecStatReq
        ): AccessShopDialog {
            return AccessShopDialog(context, activity, accessTitle, recStatReq)
        }
    }
}
