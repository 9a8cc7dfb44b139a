/*
 * Shows the user's invite codes in tabbed pages, with a button that opens the notice screen and a
 * badge for unread notices. findViews wires the buttons, pager and tab styling, then attaches
 * observers and starts two queries. observeViewModel sets the lateinit mViewModel, so it must run
 * before those query calls. The invite-code result relabels the tabs, and the unread result shows
 * or hides the badge. mPageAdapter must already exist from initData when findViews reads it.
 */
package com.dorvitra.code.ui

import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.dorvitra.code.R
import com.dorvitra.code.adapter.InviteCodeTabMainAdapter
import com.dorvitra.code.model.InvitationCodeViewModel
import com.cymerio.achitecture.BaseActivity
import com.cymerio.widget.toast.toast
import kotlinx.android.synthetic.main.activity_my_invite_code.*

@Route(path = "/code/myInviteCode")
class MyInviteCodeActivity : BaseActivity() {

    lateinit var mPageAdapter: InviteCodeTabMainAdapter
    lateinit var mViewModel: InvitationCodeViewModel

    private fun observeViewModel() {
        mViewModel = ViewModelProviders.of(this)[InvitationCodeViewModel::class.java]
        mViewModel.invCodeNumber.observe(this, Observer {
            if (it != null) {
                // The labels are matched to tabs by index.
                setTabTitles(it.getInviteCodeLabel())
            }
        })
        mViewModel.unreadNotifications.observe(this, Observer {
            // The badge shows only for a non-null result with a non-empty count string. A null
            // result hides it.
            tvNoticeNum.visibility = if (it != null && it.getUnreadNoticeNum().isNotEmpty()) View.VISIBLE else View.GONE
            if (it != null && it.getUnreadNoticeNum().isNotEmpty()) {
                tvNoticeNum.text = it.getUnreadNoticeNum()
            }
        })
    }

    private fun setTabTitles(tabTitles: List<String>) {
        // Loops over the tabs that setupWithViewPager created, so the tabs must exist before
        // labels arrive.
        for (i in 0 until tabInviteCode.tabCount) {
            val tab = tabInviteCode.getTabAt(i)
            // The list needs at least tabCount entries. With 3 tabs and 2 titles, i = 2 throws;
            // extra titles are ignored.
            val title = tabTitles[i]
            tab?.text = title
        }
    }

    override fun findViews() {
        super.findViews()
        btnInviteCodeNotice.setOnClickListener {
            ARouter.getInstance().build("/code/codeNotice").navigation(this)
            // The badge is hidden right away without querying again.
            tvNoticeNum.visibility = View.GONE
        }
        // Shows a toast with fixed text.
        btnHowGetCode.setOnClickListener { toast("如何获得邀请码") }
        pagerInviteCodeContent.run {
            offscreenPageLimit = 0
            adapter = mPageAdapter
        }
        tabInviteCode.run {
            // Same styling as on the fans screen: the selected tab uses TabLayoutTextStyleNormal,
            // others use TabLayoutTextStyle, and only on API 23 or newer.
            addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Reselecting a tab applies the unselected style to the tab that stays
                    // selected.
                    this.onTabUnselected(tab)
                }

                // The tab's title is the second child of its tab view
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // Finds the tab's view in the tab layout's first child by position. The casts
                    // throw if that structure differs.
                    var tabLayout = getChildAt(0) as LinearLayout
                    var rll_tab = tabLayout.getChildAt(tab.position) as LinearLayout
                    var tab_text_view = rll_tab.getChildAt(1) as TextView
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) tab_text_view.setTextAppearance(R.style.TabLayoutTextStyle)
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    var tabLayout = getChildAt(0) as LinearLayout
                    var rll_tab = tabLayout.getChildAt(tab.position) as LinearLayout
                    var tab_text_view = rll_tab.getChildAt(1) as TextView
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) tab_text_view.setTextAppearance(R.style.TabLayoutTextStyleNormal)
                }
            })
        }
        tabInviteCode.getTabAt(0)
        // Binding happens before the queries so the tabs exist when setTabTitles overwrites their
        // text.
        tabInviteCode.setupWithViewPager(pagerInviteCodeContent)
        observeViewModel()
        mViewModel.queryInvCodeNumber()
        mViewModel.queryUnreadNotifications()
    }

    override fun getLayoutId(): Int = R.layout.activity_my_invite_code

    override fun getDefaultBarFlags(): Int = 192

    override fun initData() {
        super.initData()
        // Built from supportFragmentManager before findViews assigns it to the pager.
        mPageAdapter = InviteCodeTabMainAdapter(supportFragmentManager)
    }

    override fun initActionBar() {
        super.initActionBar()
        appActionBar?.setTitle(R.string.code_my_invite_code)
    }
}
