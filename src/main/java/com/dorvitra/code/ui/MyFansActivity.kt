/*
 * Shows fan lists as pages of a pager driven by MyFansTabMainAdapter, with a tab strip bound to
 * that pager. initData creates mPageAdapter and findViews reads it, so initData must have run
 * first or the lateinit access throws. A tab-selection listener restyles tab titles: the selected
 * tab gets TabLayoutTextStyleNormal and the others TabLayoutTextStyle.
 */
package com.dorvitra.code.ui

import android.os.Build
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutEx
import com.dorvitra.code.R
import com.dorvitra.code.adapter.MyFansTabMainAdapter
import com.cymerio.achitecture.BaseActivity
import kotlinx.android.synthetic.main.activity_my_fans.*

@Route(path = "/code/fans")
class MyFansActivity : BaseActivity() {

    lateinit var mPageAdapter: MyFansTabMainAdapter

    override fun findViews() {
        super.findViews()
        pagerFansContent.run {
            offscreenPageLimit = 0
            adapter = mPageAdapter
        }
        tabFans.run {
            addOnTabSelectedListener(object : TabLayoutEx.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Reselecting a tab applies the unselected style to the tab that stays
                    // selected.
                    this.onTabUnselected(tab)
                }

                // The tab's title is the second child of its tab view
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // The tab layout's first child holds one LinearLayout per tab, in tab order,
                    // so tab.position indexes it. If that structure differs, these casts throw.
                    var tabLayout = getChildAt(0) as LinearLayout
                    var rll_tab = tabLayout.getChildAt(tab.position) as LinearLayout
                    var tab_text_view = rll_tab.getChildAt(1) as TextView
                    // The single-argument setTextAppearance needs API 23, so older devices keep
                    // their default tab text style.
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
        tabFans.getTabAt(0)
        // Binding to the pager creates the tabs from the adapter's pages.
        tabFans.setupWithViewPager(pagerFansContent)
    }

    override fun getLayoutId(): Int = R.layout.activity_my_fans

    override fun getDefaultBarFlags(): Int = 192

    override fun initData() {
        super.initData()
        mPageAdapter = MyFansTabMainAdapter(this, supportFragmentManager)
    }
    override fun initActionBar() {
        super.initActionBar()
        appActionBar?.setTitle(R.string.fans_title)
    }
}
