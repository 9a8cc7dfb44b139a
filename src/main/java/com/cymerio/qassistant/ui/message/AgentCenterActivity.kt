/*
 * Hosts one of three message fragments in R.id.fl_container, chosen by a filter type that
 * AgentConversationViewModel loads and stores. After creation the activity observes the view
 * model, shows a loading overlay and requests the filter type. The result sets the dropdown
 * entries, the group data and the agent name, then selects the matching tab. Picking a menu entry
 * saves the new filter type before switching fragments. Closing the activity first dismisses an
 * open menu, and when no other activity is alive it routes to the main screen.
 */
package com.cymerio.qassistant.ui.message

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseApplication
import com.cymerio.framework.lang.empty
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.message.menu.DropdownMenu
import com.cymerio.qassistant.ui.message.menu.MenuItem
import com.cymerio.qassistant.ui.message.menu.OnClickMenuListener
import com.cymerio.qassistant.ui.message.view.AgentConversationFragment
import com.cymerio.qassistant.ui.message.view.AgentMessageFragment
import com.cymerio.qassistant.ui.message.view.GoldGroupMessageFragment
import com.cymerio.qassistant.ui.message.viewmodel.AgentConversationViewModel

@Route(path = "/agent/msgcenter")
class AgentCenterActivity : BaseActivity(), OnClickMenuListener<Any>, OnAgentMsgCallback {

    /**
     * Built anew on each filter-type result, so it is null until the first one arrives and
     * showDropDown does nothing before then.
     */
    var dropdownMenu: DropdownMenu<Int>? = null
    lateinit var msgViewModel: AgentConversationViewModel
    private var currentFragment: Fragment? = null
    private var messageFragment: AgentMessageFragment? = null
    private var conversationFragment: AgentConversationFragment? = null
    private var groupMessageFragment: GoldGroupMessageFragment? = null
    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null

    @JvmField
    @Autowired(name = "agent_id")
    var agentId: Long? = 0L

    @JvmField
    @Autowired(name = "agent_name")
    var agentName: String? = String.empty

    private var groupName: String? = String.empty

    private var groupId: Long? = 0L

    override fun getLayoutId(): Int = R.layout.activity_agent_msg_center

    override fun getDefaultBarFlags(): Int = 192

    override fun afterCreate() {
        super.afterCreate()
        initViewModel()
    }

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        appActionBar?.setTitle(agentName ?: "")
    }

    private fun initViewModel() {
        msgViewModel = ViewModelProviders.of(this).get(AgentConversationViewModel::class.java)
        // A null value counts as a failed load and shows the error page in the status layout,
        // where onErrorRetry starts the load again.
        msgViewModel.filterType.observe(this, Observer {
            hideLoading2()
            if (it == null) {
                showErrorPage(findViewCached(R.id.statusLayout) as FrameLayout)
                return@Observer
            }
            appActionBar?.let { bar -> bar.visibility = View.GONE }
            updateMenu(it.isOwner)
            setGroupId(it.groupId)
            setGroupName(it.groupName)
            agentName = it.agentName
            selectTab(it.type)
        })
        msgViewModel.loadMsgFilterType()
        showLoading2()

        // Opens the group message fragment at once when a non-zero group id is already set,
        // without waiting for the filter type.
        if (groupId != null && groupId != 0L) {
            showGroupMessages(groupId!!, groupName ?: "")
        }
    }

    private fun selectTab(tabId: Int) {
        dropdownMenu?.updateSelection(tabId)
        // Ids match the MenuItem ids built in updateMenu; any other value changes the menu
        // selection but leaves the container as it is.
        when (tabId) {
            0 -> {
                //千盟消息
                showMessageFragment()
            }
            1 -> {
                //金牌群消息
                showGroupMessages(groupId ?: 0L, groupName ?: "")
            }
            2 -> {
                //金牌群列表
                showConversationFragment()
            }
            else -> {
            }
        }
    }

    private fun showGroupMessages(id: Long, name: String) {
        // The fragment is created only once, so later calls keep the id and name given on its
        // first display.
        if (groupMessageFragment == null) {
            groupMessageFragment = GoldGroupMessageFragment.newInstance(groupId = id, groupName = name)
        }
        supportFragmentManager.beginTransaction().apply {
            currentFragment?.let { hide(it) }
            replace(R.id.fl_container, groupMessageFragment!!)
        }.commit()
    }

    private fun updateMenu(isOwner: Boolean) {
        // Owners get a third entry (id 2) for the team list; other users get only ids 0 and 1,
        // though a loaded type of 2 still reaches selectTab.
        val items = if (isOwner) {
            listOf(MenuItem(0, "\u5343\u76df\u6d88\u606f", false),
                    MenuItem(1, "仅看所属金牌团队消息", false),
                    MenuItem(2, "金牌团队列表", false))
        } else {
            listOf(MenuItem(0, "\u5343\u76df\u6d88\u606f", false),
                    MenuItem(1, "仅看所属金牌团队消息", false))
        }
        dropdownMenu = DropdownMenu(items, this, "AgentCenterActivity")
    }

    override fun showDropDown(anchor: View) {
        dropdownMenu?.apply {
            if (isShowing) {
                return
            }
            show(anchor)
        }
    }

    override fun onDismiss() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fl_container)
        // Only a container fragment that implements OnAgentChildCallback is told the menu closed;
        // any other fragment is ignored.
        if (null != fragment && fragment is OnAgentChildCallback) {
            (fragment as OnAgentChildCallback)?.onChildSelected()
        }
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        msgViewModel.loadMsgFilterType()
        showLoading2()
    }

    override fun onItemClick(item: Any?) {
        // Menu ids are Ints, so the item is cast back before use.
        onMenuItemSelected(item as Int)
    }

    private fun onMenuItemSelected(id: Int) {
        // A menu pick changes both the stored filter type and the visible fragment, whereas a
        // loaded filter type only changes the fragment.
        msgViewModel.updateMsgFilterType(id)
        selectTab(id)
    }

    override fun onBackPressed() {
        // Back closes an open menu first, so a single press never both dismisses the menu and
        // leaves the activity.
        if (dropdownMenu?.isShowing == true) {
            dropdownMenu?.dismiss2()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        // With the menu open, finish only dismisses it and the activity stays.
        if (dropdownMenu?.isShowing == true) {
            dropdownMenu?.dismiss2()
        } else {
            //不在一级页面的情况下返回首页
            val baseApp = application as BaseApplication
            // At a count of 1 or less, finishing would leave no screen, so the main route opens on
            // key_tab 1; otherwise RESULT_OK goes back to the caller.
            if (baseApp.getCreatedActivityCount() <= 1) { //证明只有自己这一个activity，其他activity都销毁了
                ARouter.getInstance()
                        .build("/app/main")
                        .withInt("key_tab", 1)
                        .navigation(this)
            } else {
                setResult(Activity.RESULT_OK)
            }
            super.finish()
        }
    }

    fun setGroupId(groupId: Long?) {
        this.groupId = groupId
    }

    fun setGroupName(groupName: String?) {
        this.groupName = groupName
    }


    private fun showLoading2() {
        (findViewCached(R.id.statusLayout) as FrameLayout).visibility = View.VISIBLE
        (findViewCached(R.id.loadingTv) as TextView).visibility = View.VISIBLE
    }

    private fun hideLoading2() {
        (findViewCached(R.id.statusLayout) as FrameLayout).visibility = View.GONE
        (findViewCached(R.id.loadingTv) as TextView).visibility = View.GONE
    }

    private fun showMessageFragment() {
        if (messageFragment == null) {
            messageFragment = AgentMessageFragment.newInstance(agentId ?: 0L, agentName
                    ?: "")
        }
        supportFragmentManager.beginTransaction().apply {
            currentFragment?.let { hide(it) }
            replace(R.id.fl_container, messageFragment!!)
        }.commit()
    }

    private fun showConversationFragment() {
        if (conversationFragment == null) {
            conversationFragment = AgentConversationFragment.newInstanceWithName(agentId
                    ?: 0L, agentName ?: "")
        }
        supportFragmentManager.beginTransaction().apply {
            currentFragment?.let { hide(it) }
            replace(R.id.fl_container, conversationFragment!!)
        }.commit()
    }

    fun findViewCached(resId: Int): View? {
        // Each id goes through findViewById once; a null result is stored but looked up again on
        // the next call, because the check treats it as missing.
        viewCache = viewCache ?: hashMapOf()
        var contentView = viewCache!![resId]
        if (contentView == null) {
            contentView = findViewById(resId)
            viewCache!![resId] = contentView
        }
        return contentView
    }

}
