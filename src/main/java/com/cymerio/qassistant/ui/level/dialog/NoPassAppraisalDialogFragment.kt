/*
 * Non-cancelable dialog showing an HTML-formatted notice, a caller-supplied time and a button that
 * copies a fixed text. The time travels through arguments under expired_time, readArguments loads
 * it into mExpiredTime, and initViews builds the highlighted time message from it.
 */
package com.cymerio.qassistant.ui.level.dialog

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.context.getSupportColor
import com.cymerio.qassistant.R
import com.cymerio.widget.toast.ToastUtil

class NoPassAppraisalDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(expiredTime: String): NoPassAppraisalDialogFragment {
            val dialog = NoPassAppraisalDialogFragment()
            val bundle = Bundle()
            bundle.putString("expired_time", expiredTime)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * buildExpiredText both formats and measures this value, so it must be set before initViews
     * runs.
     */
    var mExpiredTime: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        isCancelable = false
        return inflater.inflate(R.layout.dialog_no_pass_appraisal, container, false)
    }

    override fun readArguments() {
        super.readArguments()
        mExpiredTime = arguments?.getString("expired_time", "")
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<TextView>(R.id.tvToWithdrawal).text =
            Html.fromHtml(getString(R.string.text_no_pass_appraisal))
        requireView().findViewById<TextView>(R.id.tvFinishTimeTip).text = buildExpiredText()
        requireView().findViewById<TextView>(R.id.btnCopyPublicName).setOnClickListener {
            ClipboardManagerUtil.copyToClipboard(context, "示例小铺")
            ToastUtil.show(R.string.tips_copy)
        }
    }

    /**
     * Formats the resource text with the time as its argument, then colors characters 0 up to the
     * time's length, e.g. an 8-character time colors the first eight characters.
     */
    private fun buildExpiredText(): CharSequence {
        val messageString = getString(R.string.text_finish_expired, mExpiredTime)
        val spannableString = SpannableString(messageString)
        spannableString.setSpan(
            ForegroundColorSpan(context!!.getSupportColor(R.color.color_main)),
            0,
            mExpiredTime!!.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }
}
