/*
 * Hosts the team screen reached through the "/code/team" route: a tab strip over a pager whose
 * pages come from MyTeamTabMainAdapter, plus a help dialog button and a title chosen by the routed
 * team id. initData injects route extras and builds the adapter, findViews binds it to the pager
 * and tabs and restyles tab text when selection changes, and initActionBar picks the title. Pages
 * report labels back through setTabLabels.
 */
package com.dorvitra.code.ui

import android.os.Build
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.dorvitra.code.R
import com.dorvitra.code.adapter.MyTeamTabMainAdapter
import com.dorvitra.code.dialog.MyTeamDialog
import com.dorvitra.code.listener.TeamCountListener
import com.cymerio.achitecture.BaseActivity
import com.cymerio.framework.lang.empty
import kotlinx.android.synthetic.main.activity_my_team.*

@Route(path = "/code/team")
class MyTeamActivity : BaseActivity(), TeamCountListener {
    // Filled by the inject call in initData from the route's "teamId" extra; before that it holds
    // the empty default.
    @Autowired(name = "teamId")
    @JvmField
    var mTeamId: String? = String.empty()
    private lateinit var mPageAdapter: MyTeamTabMainAdapter
    override fun getDefaultBarFlags() = 192

    override fun getLayoutId() = R.layout.activity_my_team

    override fun initData() {
        super.initData()
        ARouter.getInstance().inject(this)
        // findViews hands this adapter to the pager, so initData must run first or reading the
        // lateinit field throws.
        mPageAdapter = MyTeamTabMainAdapter(this, supportFragmentManager)
    }

    override fun findViews() {
        super.findViews()
        btnTeamHelp.setOnClickListener {
            MyTeamDialog.newInstance().showDialog(supportFragmentManager)
        }

        pagerTeamContent.offscreenPageLimit = 0
        pagerTeamContent.adapter = mPageAdapter

        tabTeam.addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Reaches the label by view position: the tab layout's first child is the strip,
                // each strip child is one tab view, and that view's second child is taken as its
                // TextView.
                val layout = tabTeam.getChildAt(0) as LinearLayout
                val tabItem = layout.getChildAt(tab.position) as LinearLayout
                val textView = tabItem.getChildAt(1) as TextView
                when  {
                    // setTextAppearance(int) exists only from API 23, so older devices keep the
                    // default tab text style.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> textView.setTextAppearance(R.style.TabLayoutTextStyleNormal)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val layout = tabTeam.getChildAt(0) as LinearLayout
                val tabItem = layout.getChildAt(tab.position) as LinearLayout
                val textView = tabItem.getChildAt(1) as TextView
                when  {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> textView.setTextAppearance(R.style.TabLayoutTextStyle)
                }
            }

            // Reselecting a tab reapplies the same style that onTabUnselected applies.
            override fun onTabReselected(tab: TabLayout.Tab) {
                onTabUnselected(tab)
            }
        })
        tabTeam.getTabAt(0)
        tabTeam.setupWithViewPager(pagerTeamContent)
    }

    override fun initActionBar() {
        super.initActionBar()
        // A blank or null team id keeps the team title; only a non-blank id switches to the gold
        // team title.
        appActionBar?.setTitle(if (!mTeamId.isNullOrBlank()) R.string.gold_team_xiaoqian else R.string.team_title)
    }

    /**
     * 设置tab页签
     * @param tabLabels 各个页签的标题
     */
    override fun setTabLabels(tabLabels: List<String>) {
        updateTabTitles(tabLabels)
    }

    // Label i goes to tab i; the list needs at least tabCount entries or list[i] throws, and extra
    // labels are ignored, e.g. two tabs with three labels drop the third.
    fun updateTabTitles(list: List<String>) {
        for (i in 0 until tabTeam.tabCount) {
            val tab = tabTeam.getTabAt(i)
            val label = list[i]
            tab?.text = label
        }
    }
}
