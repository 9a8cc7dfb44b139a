/*
 * findViews collects the four tab views, and their index is the tab number. initViews wires the
 * taps and the ViewModel observers, and afterCreate handles the launching intent and starts the
 * first loads. A new intent goes through the same handleIntent. Every tab change goes selectTab,
 * then controller, then markTab. markTab alone keeps currentTab, the selected state and the red
 * point in step. Seller-status popups and the add-WeChat dialog go through the base class's dialog
 * queue, so they appear one at a time.
 */
package com.cymerio.qassistant

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.qassistant.invite.luckypocket.LuckyBall
import com.cymerio.qassistant.invite.luckypocket.model.LuckyPocket
import com.cymerio.qassistant.invite.luckypocket.viewmodel.LuckyPocketViewModel
import com.cymerio.qassistant.main.NavigateFragmentController
import com.cymerio.qassistant.openinstall.viewmodel.OpenInstallViewModel
import com.cymerio.qassistant.ui.level.dialog.BeXiaoQianDialogFragment
import com.cymerio.qassistant.ui.level.dialog.NoPassAppraisalDialogFragment
import com.cymerio.qassistant.ui.level.model.V2SellerStatus
import com.cymerio.qassistant.ui.level.model.V2SellerViewModel
import com.cymerio.qassistant.ui.message.model.MessageViewModel

/**
 * The main screen: the tabs (0 home, 1 messages, 2 profile, 3 debug) in container_fragment_content
 * and the bottom bar that switches them. Extras, also on a new intent: key_tab selects a tab,
 * key_reload reloads it, key_url opens a web page over it.
 */
@Route(path = "/app/main")
class MainActivity : BaseActivity() {

    private lateinit var controller: NavigateFragmentController
    private lateinit var tabViews: List<View>
    private lateinit var redPoint: View
    /**
     * An index into tabViews, and also the tab number given to the controller.
     */
    private var currentTab = 0
    /**
     * Uptime of the last tap on the current tab, or 0 right after switching tabs.
     */
    private var lastTabTapTime = 0L
    private lateinit var openInstallViewModel: OpenInstallViewModel
    private lateinit var luckyViewModel: LuckyPocketViewModel
    private lateinit var sellerViewModel: V2SellerViewModel

    override fun getLayoutId() = R.layout.activity_main

    override fun findViews() {
        tabViews = listOf(
            findViewById(R.id.material_tab),
            findViewById(R.id.message),
            findViewById(R.id.simple_mine),
            findViewById(R.id.task_tab)
        )
        redPoint = findViewById(R.id.red_point)
    }

    override fun initViews() {
        // The debug tab is only hidden. It keeps index 3 in tabViews, so key_tab 3 still selects
        // it.
        findViewById<View>(R.id.task_tab).visibility = if (RuntimeInfo.isDebug) View.VISIBLE else View.GONE
        controller = NavigateFragmentController(supportFragmentManager)
        tabViews.forEachIndexed { index, view -> view.setOnClickListener { onTabClick(index) } }
        // Only marks the bar. currentTab already starts at 0.
        markTab(0)
        val messageViewModel = ViewModelProviders.of(this).get(MessageViewModel::class.java)
        messageViewModel.hasNewMessageLiveData.observe(this, Observer {
            // The point shows only for new messages while another tab is selected. markTab hides
            // it when the messages tab is chosen.
            redPoint.visibility = if (it == true && currentTab != TAB_MESSAGE) View.VISIBLE else View.GONE
        })
        // An invite's install data bind the seller to its agent; then the agent's WeChat is asked for.
        openInstallViewModel = ViewModelProviders.of(this).get(OpenInstallViewModel::class.java)
        openInstallViewModel.bindAgentInfo.observe(this, Observer { if (it != null) openInstallViewModel.loadAgentWx() })
        // Any value from agentWx queues the dialog, null included.
        openInstallViewModel.agentWx.observe(this, Observer { openInstallViewModel.showAddWxDialog(getDialogOrderManager()) })
        luckyViewModel = ViewModelProviders.of(this).get(LuckyPocketViewModel::class.java)
        luckyViewModel.pocket.observe(this, Observer { showLuckyBall(it) })
        sellerViewModel = ViewModelProviders.of(this).get(V2SellerViewModel::class.java)
        sellerViewModel.stageStatus.observe(this, Observer { showStagePopup(it) })
    }

    /** A Xiaoqian (no seller) never frozen is invited to become one; a frozen one, until when. */
    private fun showStagePopup(status: V2SellerStatus?) {
        when {
            status == null -> return
            // Checked first, so a status that matches both cases only gets the become-Xiaoqian
            // dialog.
            status.isBecomeXiaoqian() -> getDialogOrderManager().show(BeXiaoQianDialogFragment.newInstance())
            status.isXiaoqianFrozen() -> getDialogOrderManager().show(NoPassAppraisalDialogFragment.newInstance(status.frozenUntil))
        }
    }

    /** The floating lucky bag while the seller's bag is open; gone otherwise. */
    private fun showLuckyBall(pocket: LuckyPocket?) {
        val container = findViewById<ViewGroup>(R.id.luckyContainer)
        // Each emission clears the old ball first, so balls never stack. A null pocket, or one
        // that should not show, leaves the container empty.
        container.removeAllViews()
        if (pocket == null || !pocket.shouldShow()) return
        val ball = LuckyBall(this)
        // A tap reloads the details, and the new pocket value rebuilds the ball.
        ball.setCallback { luckyViewModel.loadPocketDetails() }
        container.addView(ball)
        ball.setLuckyPocketInfo(pocket)
    }

    override fun afterCreate() {
        handleIntent(intent)
        // On a new intent this is called with false instead.
        openInstallViewModel.handleWakeUpIntent(intent)
        luckyViewModel.loadPocketDetails()
        sellerViewModel.fetchSellStatus(updateStage = true)
        // Got from the provider only for this call and not kept.
        ViewModelProviders.of(this).get(com.cymerio.qassistant.ui.level.viewmodel.UpgradeViewModel::class.java).listStagePopups()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so later reads of intent see the new extras.
        setIntent(intent)
        handleIntent(intent)
        openInstallViewModel.handleWakeUpIntent(intent, false)
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        if (intent.hasExtra(KEY_TAB)) {
            // An index outside 0 to 3, such as 5, is ignored.
            val tab = intent.getIntExtra(KEY_TAB, currentTab)
            if (tab in tabViews.indices) selectTab(tab)
        }
        // Runs after any tab change above, so it reloads the tab the intent just selected.
        if (intent.getBooleanExtra(KEY_RELOAD, false)) {
            controller.reloadSelected(currentTab)
        }
        val url = intent.getStringExtra(KEY_URL)
        if (!url.isNullOrEmpty()) {
            ARouter.getInstance().build("/web/jsbridge").withString("url", url).navigation(this)
        }
        // The extras are removed from the intent this screen holds, so reading it again does not
        // switch, reload or open the page a second time.
        intent.removeExtra(KEY_TAB)
        intent.removeExtra(KEY_RELOAD)
        intent.removeExtra(KEY_URL)
    }

    private fun onTabClick(index: Int) {
        if (index == currentTab) {
            val now = SystemClock.uptimeMillis()
            // Taps at 1000 and 1200 ms are 200 ms apart, below 300, so the second counts as a
            // double tap. The time updates on every tap, so a third tap at 1400 counts as a double
            // again.
            if (now - lastTabTapTime < DOUBLE_TAP_MILLIS) controller.doubleSelected(index) else controller.reselect(index)
            lastTabTapTime = now
        } else {
            selectTab(index)
        }
    }

    private fun selectTab(index: Int) {
        if (index != currentTab) {
            controller.selectTab(index)
            // The tap that selected this tab does not count toward a double tap, so the next tap
            // on it counts as a reselect.
            lastTabTapTime = 0L
        }
        markTab(index)
    }

    private fun markTab(index: Int) {
        currentTab = index
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
        // Only hides the point. Leaving the tab does not bring it back until the LiveData emits
        // again.
        if (index == TAB_MESSAGE) redPoint.visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back moves the whole task to the background without finishing, so the tabs keep their
        // state.
        moveTaskToBack(true)
    }

    companion object {
        const val KEY_TAB = "key_tab"
        const val KEY_URL = "key_url"
        const val KEY_RELOAD = "key_reload"
        const val TAB_MESSAGE = 1
        private const val DOUBLE_TAP_MILLIS = 300L
    }
}
