/*
 * Dialog that lists seller invitation agents and lets the user sign one. initData creates the
 * OpenInstallViewModel, observes the agent list and the sign result, then shows loading and
 * requests the list. initView sends each sign click to showLoading and signAgent, so mViewModel
 * must be set before any click. Both observers hide the loading indicator, and onDestroyView hides
 * it as well.
 */
package com.cymerio.qassistant.openinstall.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.widget.toast.toast
import com.cymerio.howugo.error.showErrorMsg
import com.cymerio.http.AppHttpException
import com.cymerio.qassistant.R
import com.cymerio.qassistant.openinstall.adpter.AgentAdapter
import com.cymerio.qassistant.openinstall.adpter.OnClickSignListener
import com.cymerio.qassistant.openinstall.repository.SellerInvitationAgent
import com.cymerio.qassistant.openinstall.viewmodel.OpenInstallViewModel
import kotlinx.android.synthetic.main.fragment_agent_list_dialog.*

class AgentListDialogFragment : BaseDialogFragment() {
    override fun getPageId(): Int = 3003

    override fun getPageName(): String = "agentList"

    private val adapter = AgentAdapter()

    private lateinit var mViewModel: OpenInstallViewModel

    companion object {
        fun newInstance(): AgentListDialogFragment {
            return AgentListDialogFragment()
        }
    }

    override fun getPriority(): Int = 0

    override fun initDialog() {
        super.initDialog()
        a(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_CenterDialog_AppDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = inflater.inflate(R.layout.fragment_agent_list_dialog, container, false)
        return view
    }

    // Loading is hidden before the view is torn down, so the indicator does not stay up once the
    // dialog's view is gone.
    override fun onDestroyView() {
        hideLoading()
        super.onDestroyView()
    }

    override fun initView() {
        super.initView()
        // The agent's agentId, wxWcId and agentRecruiterId are passed on as they are. Loading
        // stays up until the signResult observer runs.
        adapter.setListener(object :OnClickSignListener{
            override fun onClickSign(model: SellerInvitationAgent) {
                showLoading()
                mViewModel.signAgent(model.agentId,model.wxWcId,model.agentRecruiterId)
            }
        })
        agentRv.adapter = adapter
        agentRv.layoutManager = LinearLayoutManager(context)
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this).get(OpenInstallViewModel::class.java)
        // Each emission adds rows rather than replacing them. Loading is hidden even when the
        // value is null.
        mViewModel.agentList().observe(this, Observer {
            if (it != null) {
                adapter.addAgents(it)
            }
            hideLoading()
        })
        mViewModel.signResult().observe(this, Observer {
            // a null error means the sign request succeeded
            if (it == null) {
                toast(R.string.sign_success)
                h()
            }else if (it is AppHttpException && it.code == 20011){
                toast(R.string.the_seller_already_has_a_recruiter)
                h()
            }
            else{
                // Any other error, including ones that are not AppHttpException, goes to
                // showErrorMsg with sign_fail, and h() is not called.
                showErrorMsg(it, R.string.sign_fail)
            }
            hideLoading()
        })
        // Loading is shown before the request starts, and the agentList observer hides it when the
        // list arrives.
        showLoading()
        mViewModel.loadAgentList()
    }
}
