/*
 * Asks the user to confirm binding to an agent described by a BindAgent taken from the fragment
 * arguments. The layout depends on how many recruiters there are. With zero or one, a single-user
 * layout is used and okBtn binds the first recruiter. With more, a flexbox list of UsersAdapter
 * tags is shown and okBtn2 binds the selected one. A confirm calls getAgentBindInfo. The error
 * LiveData emitting null counts as success and triggers loadAgentWx. The agentWx observer either
 * queues a BindAgentDialogFragment or shows a toast, then posts AgentStateChangeEvent and
 * dismisses. Loading stays visible from the confirm until one of these observers hides it.
 */
package com.cymerio.qassistant.openinstall.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.flexbox.FlexboxLayoutManager
import com.cymerio.achitecture.BaseDialogFragment
import com.cymerio.http.AppHttpException
import com.cymerio.qassistant.R
import com.cymerio.qassistant.error.showErrorMsg
import com.cymerio.qassistant.openinstall.adpter.UsersAdapter
import com.cymerio.qassistant.openinstall.event.AgentStateChangeEvent
import com.cymerio.qassistant.openinstall.model.BindAgent
import com.cymerio.qassistant.openinstall.viewmodel.OpenInstallViewModel
import com.cymerio.widget.toast.toast
import org.greenrobot.eventbus.EventBus

class AgentConfirmDialogFragment : BaseDialogFragment() {

    lateinit var mViewModel: OpenInstallViewModel
    /**
     * This field is filled from the arguments key "bindAgent" by the ARouter.inject call in
     * onCreateView.
     */
    @Autowired(name = "bindAgent")
    @JvmField
    var bindAgent: BindAgent? = null
    /**
     * Initialized only in the multi-user branch of initViews, so the single-user path never
     * touches it.
     */
    lateinit var mAdapter: UsersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFullScreen)
    }

    /**
     * Together with setLayout in onActivityCreated, this makes the dialog span the full screen
     * width and wrap its height.
     */
    override fun widthRatio(): Float {
        return 1f
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to run before bindAgent is read for the size check just below.
        ARouter.getInstance().inject(this)
        val usersSize = bindAgent?.recruiters?.size ?: 0
        // For example, 0 or 1 recruiters inflate the single-user layout, while 3 recruiters
        // inflate the multi-user layout with usersRv.
        if (usersSize <= 1) {
            return inflater.inflate(R.layout.layout_agent_confirm_single_user, container, false)
        }
        return inflater.inflate(R.layout.layout_agent_confirm_multi_user, container, false)
    }

    override fun getDialogTag(): String = "agentConfirm"

    override fun initArgs() {
        super.initArgs()
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(true)
    }

    override fun initViews() {
        super.initViews()
        // If bindAgent is null, this falls back to an empty list. That takes the single branch,
        // which leaves the texts unset and makes okBtn do nothing.
        val recruits = bindAgent?.recruiters ?: arrayListOf()
        if (recruits.size <= 1) {
            bindAgent?.run {
                val agentTv = requireView().findViewById<TextView>(R.id.agentTv)
                agentTv.text = agentName
                val userTv = requireView().findViewById<TextView>(R.id.userTv)
                // With zero recruiters, the user name shows as empty.
                val user = bindAgent?.recruiters?.firstOrNull()
                userTv.text = user?.base?.name ?: ""


            }
            // If there is no recruiter, tapping does nothing and no loading is shown.
            requireView().findViewById<TextView>(R.id.okBtn).setOnClickListener {
                //绑定个人信息
                bindAgent?.let { agentBean ->
                    agentBean.recruiters.firstOrNull()?.let { user ->
                        showLoading()
                        mViewModel.getAgentBindInfo(agentBean.agentId, user.wxAccount, user.base.id)
                    }
                }
            }
        } else {
            val myRecyclerView = requireView().findViewById<RecyclerView>(R.id.usersRv)
            val layoutManager = FlexboxLayoutManager(context)
            layoutManager.h(1)
            layoutManager.g(2)
            layoutManager.f(4)
            layoutManager.i(0)
            myRecyclerView.layoutManager = layoutManager
            // The !! holds here because this branch is reached only when recruiters has more than
            // one entry, which requires a non-null bindAgent.
            mAdapter = UsersAdapter(bindAgent!!.recruiters)
            val rv = requireView().findViewById<RecyclerView>(R.id.usersRv)
            rv.adapter = mAdapter

            requireView().findViewById<TextView>(R.id.okBtn2).setOnClickListener {
                //绑定个人信息
                bindAgent?.let { agentBean ->
                    val user = mAdapter.selectedDetail
                    // If no tag is selected, the user sees a prompt to pick one and no request is
                    // made.
                    user?.let { infoDetail ->
                        showLoading()
                        mViewModel.getAgentBindInfo(agentBean.agentId, infoDetail.wxAccount, infoDetail.base.id)
                    } ?: toast(R.string.please_select_a_agent)

                }
            }

            val agentName = requireView().findViewById<TextView>(R.id.agentTv2)
            agentName.text = bindAgent!!.agentName
        }
    }

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this).get(OpenInstallViewModel::class.java)
        // The error LiveData acts as the result of the bind request: null means success, and
        // anything else is the failure.
        mViewModel.error.observe(this, Observer {
            if (it == null) {//请求成功
                mViewModel.loadAgentWx()
            } else {
                // Error code 20011 gets its own toast and closes the dialog. Other errors show a
                // generic bind-failure message and leave the dialog open so the user can try
                // again.
                if (it is AppHttpException && it.code == 20011) {
                    toast(R.string.has_add_bind_agent)
                    dismissAllowingStateLoss()
                } else {
                    it.showErrorMsg(R.string.context_bind_agent_error_msg)
                }
                // Loading is hidden here only on failure. On success it stays until the agentWx
                // observer finishes.
                hideLoading()
            }
        })

        mViewModel.agentWx.observe(this, Observer {
            // A null result or an agent WeChat that has already been added both go to the toast
            // branch.
            if (it != null && !it.addedAgentWx) {
                val addAgentWxDialog = BindAgentDialogFragment.newInstance(it)
                priorityDialogManager().addDialog(addAgentWxDialog)
            } else {
                toast(2131689630)
            }
            // The event is posted in both branches, even when the result is null, so listeners
            // always learn that the bind flow ended.
            EventBus.getDefault().post(AgentStateChangeEvent(it))
            hideLoading()
            dismissAllowingStateLoss()
        })
    }

    companion object {

    }

    override fun getDialogId(): Int = 3002

    override fun getPriority(): Int = 2
}
