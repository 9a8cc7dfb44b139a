/*
 * Shows task messages as a banner built from the layout_top_toast layout, either as a custom toast
 * through ToastUtil or by adding the banner straight into an activity's content FrameLayout. Both
 * paths format their text with buildTitleText, which joins the title and content with a colon. The
 * in-activity path keeps at most one banner per window, found by the toast_top_layout id.
 */
package com.cymerio.ui.toast

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.context.dp2Px
import com.cymerio.widget.toast.ToastUtil
import com.cymerio.ui.R

/**
 * 任务相关的 Toast
 */
object TaskToast {
    fun showToast(title: String = "", content: String, leftIconResId: Int = 0) {
        val context = RuntimeInfo.getAppContext()
        // Inflated with no parent because the toast, not a view tree, hosts this layout.
        val topLayout = LayoutInflater.from(context).inflate(R.layout.layout_top_toast, null, false)
        val textView = topLayout.findViewById<TextView>(R.id.textView)
        textView.text = buildTitleText(title, content)
        if (leftIconResId != 0) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIconResId, 0, 0, 0)
        }
        ToastUtil.showCustomToast(topLayout, Gravity.TOP, -1)
    }

    fun showTopToast(activity: BaseActivity, title: String, content: String, leftIconResId: Int) {
        val windowContent = activity.window.findViewById<ViewGroup>(android.R.id.content)
        // If the content view is not a FrameLayout, nothing is shown.
        if (windowContent is FrameLayout) {
            val existing = windowContent.findViewById<View>(R.id.toast_top_layout)
            // An existing banner with this id makes the call return, so repeated calls never stack
            // banners.
            if (existing != null) {
                return
            }
            val top = LayoutInflater.from(RuntimeInfo.getAppContext()).inflate(R.layout.layout_top_toast, windowContent, false)
            top.id = R.id.toast_top_layout
            val textView = top.findViewById<TextView>(R.id.textView)
            textView.text = buildTitleText(title, content)
            // Unlike showToast, this always sets the start drawable; a value of 0 leaves it empty.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(leftIconResId, 0, 0, 0)
            // Full width, with the height fixed at 57dp converted to pixels.
            val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2Px(activity, 57f))
            params.gravity = Gravity.TOP
            windowContent.addView(top, params)
        }
    }

    fun buildTitleText(title: CharSequence, content: CharSequence): CharSequence {
        // An empty or whitespace-only title shows the content alone, with no colon.
        val builder = if (title.isBlank()) {
            SpannableString(content.toString())
        } else {
            SpannableString("$title:$content")
        }
        // Colour the title and the following ':' white
        if (!title.isBlank()) {
            // For title "Done" and content "ok", the text is "Done:ok" and the span covers indices
            // 0 to 5.
            builder.setSpan(ForegroundColorSpan(Color.WHITE), 0, title.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
