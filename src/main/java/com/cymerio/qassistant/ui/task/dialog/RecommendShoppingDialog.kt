/*
 * Shows a dialog, sized to 90% of the screen width, with a title, four progress rows whose markers
 * come from the counts in a RecStatReq, and a fifth row. onCreate turns the counts into four
 * booleans and hands them with the four marker ImageViews to applyStates, which pairs them by
 * index. Every row dismisses the dialog before acting. The first four open the same web route with
 * an assistant URL built from the bound wxId, and the fifth opens WeChat.
 */
package com.cymerio.qassistant.ui.task.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialog
import com.cymerio.component.wx.WxBindUtil
import com.cymerio.framework.device.ScreenUtils
import com.cymerio.framework.packages.openWx
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.task.model.RecStatReq
import com.cymerio.url.AppUrlCenter

class RecommendShoppingDialog(
    context: Context,
    private val recommendTitle: String,
    private val recStatReq: RecStatReq
) : BaseDialog(context) {
    override fun getDialogKey() = 1007

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_recommend_shopping)
        // The edited attributes only take effect once assigned back to the window; with no window
        // nothing changes. Example: a 720 px wide screen gives 648 px.
        val attrs = window?.attributes
        attrs?.run {
            width = (ScreenUtils.getScreenWidth().toDouble() * 0.9).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = attrs
        findViewById<TextView>(R.id.tvShoppingTitle).run { text = recommendTitle }

        // The thresholds are cumulative: success = 25 marks the first three rows finished, and
        // success = 5 marks only the first. The fourth depends only on recsuccess reaching total,
        // so it can be finished while the others are not.
        applyStates(
            listOf<ImageView>(
                findViewById(R.id.ivShoppingFunOne),
                findViewById(R.id.ivShoppingFunTwo),
                findViewById(R.id.ivShoppingFunThree),
                findViewById(R.id.ivShoppingFunFour)
            ),
            listOf(
                recStatReq.success >= 1,
                recStatReq.success >= 10,
                recStatReq.success >= 20,
                recStatReq.recsuccess >= recStatReq.total
            )
        )
        findViewById<RelativeLayout>(R.id.rlShoppingFunOne).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rlShoppingFunTwo).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rlShoppingFunThree).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rlShoppingFunFour).setOnClickListener {
            dismiss()
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.getAssistantUrl(WxBindUtil.instance.wxId))
                .navigation()
        }
        // Unlike the other rows, this one leaves the app through the context's openWx extension
        // rather than a routed page.
        findViewById<RelativeLayout>(R.id.rlShoppingFunFive).setOnClickListener {
            dismiss()
            context.openWx()
        }

    }

    // Finished steps are disabled and shown with the finished background
    fun applyStates(views: List<View>, states: List<Boolean>) {
        // Both lists are indexed by the size of views. states must be at least as long as views or
        // states[i] throws, and any extra states are ignored.
        for (i in 0 until views.size) {
            views[i].isEnabled = !states[i]
            views[i].setBackgroundResource(if (states[i]) R.drawable.right_edittext else R.drawable.icon_unfinished)
        }
    }

    companion object {
        fun create(
            context: Context,
            recommendTitle: String,
            recStatReq: RecStatReq
        ): RecommendShoppingDialog {
            return RecommendShoppingDialog(context, recommendTitle, recStatReq)
        }
    }
}
