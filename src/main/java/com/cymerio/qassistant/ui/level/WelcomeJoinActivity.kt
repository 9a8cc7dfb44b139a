/*
 * Shows the screen after joining an agent: the injected agent name goes into the title, a visitor
 * count from V2SellerViewModel is shown as styled text, and a trial recommendation fragment fills
 * the content area. findViews creates the view model and wires pull-to-refresh to refetch the
 * count, and onCreate starts the first fetch. Each count update stops the refresh indicator and,
 * at 10 or more, makes the back action return to the main screen's first tab and shows the upgrade
 * dialog.
 */
package com.cymerio.qassistant.ui.level

import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.achitecture.BaseActivity
import com.cymerio.achitecture.BaseFragment
import com.cymerio.component.auth.event.LogoutReturnEvent
import com.cymerio.framework.lang.EMPTY
import com.cymerio.qassistant.R
import com.cymerio.qassistant.ui.OnBottomLogoutListener
import com.cymerio.qassistant.ui.level.dialog.LevelUpgradeDialogFragment
import com.cymerio.qassistant.ui.level.model.V2SellerViewModel
import com.cymerio.url.AppUrlCenter
import kotlinx.android.synthetic.main.activity_welcome_join.*
import org.greenrobot.eventbus.EventBus

/**
 * 欢迎加盟有好礼
 */
@Route(path = "/level/welcomeJoin")
class WelcomeJoinActivity : BaseActivity(), OnBottomLogoutListener {
    companion object

    private lateinit var mViewModel: V2SellerViewModel
    @JvmField
    @Autowired(name = "agent_name")
    var mAgentName = String.EMPTY
    @JvmField
    @Autowired(name = "consult_wx")
    var mConsultWx = String.EMPTY

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(V2SellerViewModel::class.java)
        mViewModel.visitorNum.observe(this, Observer {
            // Runs before the null check so the refresh indicator stops even when no count
            // arrives.
            refreshLayout.finishRefresh()
            it?.run {
                showShareFriendNum(num)
                showUpgradeDialog(num)
            }
        })
    }

    override fun onLogout() {
        finish()
    }

    private fun showShareFriendNum(num: Int) {
        val shareFriendText: String = getString(R.string.format_share_friend_num, num)
        val span = SpannableString(shareFriendText)
        span.setSpan(AbsoluteSizeSpan(14, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Shrinks the two characters before the number and everything after it, leaving the number
        // at the view's own size. For num = 15, the second span starts at index 4, so indices 2
        // and 3 keep the default size.
        span.setSpan(AbsoluteSizeSpan(14, true), num.toString().length + 2, shareFriendText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvShareFriendNum.text = span
    }

    private fun showUpgradeDialog(friendCount: Int) {
        // Runs on every count update, so each refresh that returns 10 or more shows the dialog
        // again and resets the back listener.
        if (friendCount >= 10) {
            appActionBar?.apply { setOnBackListener(View.OnClickListener {
                ARouter.getInstance().build("/app/main").withInt("key_tab", 0).navigation()
                EventBus.getDefault().post(LogoutReturnEvent(true))
                finish()
            }) }
            LevelUpgradeDialogFragment.newInstance(mConsultWx).showDialog(supportFragmentManager)
        }
    }

    override fun getDefaultBarFlags(): Int = 192
    override fun getLayoutId(): Int = R.layout.activity_welcome_join
    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs initViewModel to have run through findViews first, since mViewModel is lateinit.
        mViewModel.fetchVisitorNum()
    }

    override fun onStart() {
        super.onStart()
        setTitle(getString(R.string.level_consult_title, mAgentName))
    }

    override fun findViews() {
        super.findViews()
        initViewModel()
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener { mViewModel.fetchVisitorNum() }
        supportFragmentManager.beginTransaction().apply {
            // 试用推荐
            replace(R.id.contentLay, ARouter.getInstance().build("/seeding/tryOutRecommend").navigation() as BaseFragment)
        }.commit()
        tvQuestionHelp.text = Html.fromHtml(getString(R.string.level_join_help))
        tvQuestionHelp.setOnClickListener {
            ARouter.getInstance().build("/web/jsbridge")
                .withString("url", AppUrlCenter.leagueHelpUrl).navigation()
        }
    }
}
