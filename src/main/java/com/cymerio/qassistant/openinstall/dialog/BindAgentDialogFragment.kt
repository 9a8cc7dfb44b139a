/*
 * Shows a dialog that invites the user to join an agent, built from the AgentWxModel that
 * newInstance stores in the arguments. initView reads that model and fills in the title, the
 * avatar and the account text. It also sets up the add button, which copies the search string,
 * calls openWx and closes the dialog.
 */
package com.cymerio.qassistant.openinstall.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.framework.commonutil.util.ClipboardManagerUtil
import com.cymerio.framework.packages.openWx
import com.cymerio.qassistant.R
import com.cymerio.qassistant.openinstall.model.AgentWxModel
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.bind_agent_dlg.*

class BindAgentDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when it is called before the dialog is created, which is why
        // it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.style_dlg_trans)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bind_agent_dlg, container, false)
    }

    override fun initDialog() {
        super.initDialog()
        // A tap outside the dialog does not close it, so the user has to use the button.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun getPageId(): Int {
        return 3004
    }

    override fun getPageName(): String {
        return "agentList"
    }

    override fun getPriority(): Int {
        return 2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        super.initView()
        // If the "agent" argument is missing, nothing is filled in and the button gets no click
        // listener.
        arguments?.getParcelable<AgentWxModel>("agent")?.let {
            joinAgentTv.text = getString(R.string.join_agent_title, it.agentName)
            Glide.with(wxImg)
                .load(it.wxHeadUrl)
                .placeholder(R.drawable.ic_placeholder_avatar)
                .into(wxImg)
            wxTv.text = getString(R.string.format_wx, it.wxNickName, it.getSearchStr())
            addWxBtn.setOnClickListener { v ->
                if (it.getSearchStr().isNotBlank()) {
                    ClipboardManagerUtil.copyToClipboard(v.context, it.getSearchStr())
                    toast(R.string.wx_num_copy_hint)
                }
                v.context.openWx()
                // This avoids an IllegalStateException if the click arrives after the host has
                // saved its state.
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        fun newInstance(agent: AgentWxModel): BindAgentDialogFragment {
            return BindAgentDialogFragment().apply {
                arguments = Bundle().apply {
                    // The key has to match the "agent" key that initView reads.
                    putParcelable("agent", agent)
                }
            }
        }
    }
}
