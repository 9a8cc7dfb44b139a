/*
 * Lists agents from V2SellerViewModel and lets the user join one. findViews creates the view
 * model, feeds its agent list into AgentAdapter and registers this activity as the join listener,
 * and onCreate starts the fetch. Picking an agent stores it and asks the view model to bind it. A
 * successful bind opens the welcome route with the agent name, shows a toast and closes this
 * screen.
 */
package com.cymerio.qassistant.ui.level

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.BottomDialogFragment
import com.cymerio.qassistant.ui.OnBottomLogoutListener
import com.cymerio.qassistant.ui.level.adapter.AgentAdapter
import com.cymerio.qassistant.ui.level.adapter.OnJoinAgentListener
import com.cymerio.qassistant.ui.level.model.AgentInfo
import com.cymerio.qassistant.ui.level.model.V2SellerViewModel
import com.cymerio.widget.toast.ToastUtil
import kotlinx.android.synthetic.main.activity_join_qianmeng.*

/**
 * 加入签盟界面
 */
@Route(path = "/level/join")
class JoinQianMengActivity : BaseActivity(), OnJoinAgentListener, OnBottomLogoutListener {
    private lateinit var mViewModel: V2SellerViewModel
    // Set in onJoinAgent so the bind observer can pass its name to the welcome screen and toast;
    // it stays null until an agent is picked.
    private var selectedAgent: AgentInfo? = null
    private val agentAdapter = AgentAdapter()

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(V2SellerViewModel::class.java)
        mViewModel.agentList.observe(this, Observer {
            it?.run {
                agentAdapter.setAgents(this)
            }
        })
        mViewModel.bindAgent.observe(this, Observer {
            it?.run {
                // Only a successful result leaves this screen; any other result keeps the agent
                // list open.
                if (it.isBindSuccess) {
                    ARouter.getInstance().build("/level/welcomeJoin")
                        .withString("agent_name", selectedAgent?.name)
                        .withString("consult_wx", consultWx).navigation(this@JoinQianMengActivity)
                    ToastUtil.show(getString(R.string.join_qianmeng_success, selectedAgent?.name))
                    finish()
                }
            }
        })
    }

    override fun onLogout() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mViewModel is lateinit and only assigned in initViewModel via findViews, so that must
        // already have run or this call throws UninitializedPropertyAccessException.
        mViewModel.fetchAgentList()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        appActionBar?.backIcon?.run {
            // 禁用了返回时
            if (visibility != View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BottomDialogFragment.newInstance().showDialog(supportFragmentManager)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        appActionBar?.backIcon?.visibility = View.GONE
    }

    override fun getDefaultBarFlags(): Int = 192
    override fun getLayoutId(): Int = R.layout.activity_join_qianmeng
    override fun findViews() {
        super.findViews()
        initViewModel()
        rvQianmengList.layoutManager = LinearLayoutManager(this)
        rvQianmengList.adapter = agentAdapter
        agentAdapter.setListener(this)
    }

    override fun onJoinAgent(agentInfo: AgentInfo) {
        selectedAgent = agentInfo
        mViewModel.bindAgent(agentInfo.id)
    }
}
