/*
 * Shows a privacy prompt that can't be dismissed by back or an outside tap. Its message turns the
 * first two 《…》 titles into links to the user agreement and the privacy policy. onCreateView
 * inflates the layout and blocks cancellation. onActivityCreated then wires the buttons and builds
 * the spanned message through applyClickableSpan. Both buttons report to the hosting activity only
 * when it implements OnClickPrivacyListener, and only cancel dismisses the dialog itself.
 */
package com.cymerio.qassistant.ui.about.dialog

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.context.getSupportColor
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.wxauth.OnClickSpanListener
import kotlinx.android.synthetic.main.dialog_container_about_privacy.*

class PrivacyDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(): PrivacyDialogFragment {
            return PrivacyDialogFragment()
        }
    }

    // Tap target for the first bracketed title; clickPrivacy below serves the second.
    private val clickProtocol = object : OnClickSpanListener {
        override fun onClick() {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", "https://www.vendor.example/webh5/userAgreement")
                .navigation()
        }
    }

    private val clickPrivacy = object : OnClickSpanListener {
        override fun onClick() {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", "https://www.vendor.example/webh5/privacy")
                .navigation()
        }
    }

    // Puts a link span over [start, end) of spannable and forwards taps to span.onClick. It does
    // nothing when start is -1 (no opening bracket) or the range is empty or reversed. For
    // example, a missing closing bracket gives end 0.
    fun applyClickableSpan(start: Int, end: Int, span: OnClickSpanListener, spannable: SpannableString) {
        if (start != -1 && end > start) {
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    span.onClick()
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Link text takes the app primary color, with the default underline and shadow
                    // removed.
                    ds.color = getSupportColor(context!!, R.color.app_primary_color)
                    ds.isUnderlineText = false
                    ds.clearShadowLayer()
                }
            }
            // Exclusive flags keep the span from spreading onto text inserted at either edge.
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Agree only notifies the activity; nothing here dismisses the dialog.
        okBtn.setOnClickListener {
            (activity as? OnClickPrivacyListener)?.onAgree()
        }
        cancelBtn.setOnClickListener {
            (activity as? OnClickPrivacyListener)?.onCancel()
            dismissAllowingStateLoss()
        }
        val text = getString(R.string.first_privacy_msg)
        val spannable = SpannableString(text)
        // The first 《…》 pair links to the user agreement, the second one to the privacy policy
        var start = text.indexOf("《", 0, false)
        // Adding 1 makes end exclusive, just past 》. In "a《X》b《Y》" the first span covers 1 to 4.
        var end = text.indexOf("》", 0, false) + 1
        applyClickableSpan(start, end, clickProtocol, spannable)
        // Searching again from the previous end finds the second pair, giving 5 to 8 in the same
        // example.
        start = text.indexOf("《", end, false)
        end = text.indexOf("》", end, false) + 1
        applyClickableSpan(start, end, clickPrivacy, spannable)
        msgTv.text = spannable
        // ClickableSpan taps reach onClick only with LinkMovementMethod set on the TextView.
        msgTv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Non-cancelable, so only the buttons' own handling can close it.
        setCancelable(false)
        return inflater.inflate(R.layout.dialog_container_about_privacy, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
